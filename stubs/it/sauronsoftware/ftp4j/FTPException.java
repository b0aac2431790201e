// Stand-in for ftp4j's FTPException (ftp4j is served by no registry); FTPClient hands on to Apache commons-net.
package it.sauronsoftware.ftp4j;

/** A negative reply of the server, as its text. */
public class FTPException extends Exception {
    public FTPException(String message) {
        super(message);
    }
}
