// Stand-in for ftp4j's FTPException (ftp4j is served by no registry); FTPClient hands on to Apache commons-net.
package it.sauronsoftware.ftp4j;

/** A negative reply of the server: its code and text. */
public class FTPException extends Exception {
    public final int Code;

    public FTPException(int code, String message) {
        super(message);
        Code = code;
    }
}
