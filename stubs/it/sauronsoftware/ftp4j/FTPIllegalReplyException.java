// Stand-in for ftp4j's FTPIllegalReplyException (ftp4j is served by no registry); FTPClient hands on to Apache commons-net.
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
    public FTPIllegalReplyException(String message) {
        super(message);
    }
}
