// Stand-in for ftp4j's FTPDataTransferException (ftp4j is served by no registry); FTPClient hands on to Apache commons-net.
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {
    public FTPDataTransferException(String message) {
        super(message);
    }
}
