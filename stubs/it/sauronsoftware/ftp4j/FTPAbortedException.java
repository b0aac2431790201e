// Stand-in for ftp4j's FTPAbortedException (ftp4j is served by no registry); FTPClient hands on to Apache commons-net.
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {
    public FTPAbortedException(String message) {
        super(message);
    }
}
