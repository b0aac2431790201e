// Stand-in for ftp4j's FTPClient (ftp4j is served by no registry), handing on to Apache commons-net's FTPClient.
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Only the members LoginActivity calls. Transfers use passive mode, like ftp4j's default. */
public class FTPClient {
    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

    public void connect(String host) throws IOException, FTPIllegalReplyException, FTPException {
        ftp.setConnectTimeout(30000);
        try {
            ftp.connect(host);
        } catch (MalformedServerReplyException e) {
            throw new FTPIllegalReplyException(e.getMessage());
        }
        check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
    }

    public void login(String user, String password) throws IOException, FTPIllegalReplyException, FTPException {
        try {
            check(ftp.login(user, password));
        } catch (MalformedServerReplyException e) {
            throw new FTPIllegalReplyException(e.getMessage());
        }
    }

    /** TYPE_BINARY is the one type the caller sets. */
    public void setType(int type) throws IOException, FTPException {
        check(ftp.setFileType(FTP.BINARY_FILE_TYPE));
    }

    public void changeDirectory(String path) throws IOException, FTPIllegalReplyException, FTPException {
        check(ftp.changeWorkingDirectory(path));
    }

    /** Fetches remoteFileName into localFile; on failure the partial local file is removed. */
    public void download(String remoteFileName, File localFile) throws IOException, FTPIllegalReplyException,
            FTPException, FTPDataTransferException, FTPAbortedException {
        ftp.enterLocalPassiveMode();
        boolean done = false;
        try (OutputStream out = new FileOutputStream(localFile)) {
            check(ftp.retrieveFile(remoteFileName, out));
            done = true;
        } catch (CopyStreamException e) {
            throw new FTPDataTransferException(e.getMessage());
        } finally {
            if (!done) localFile.delete();
        }
    }

    public boolean isConnected() {
        return ftp.isConnected();
    }

    /** Closes the connection, after a QUIT when sendQuitCommand is set. */
    public void disconnect(boolean sendQuitCommand) throws IOException, FTPIllegalReplyException, FTPException {
        try {
            if (sendQuitCommand) ftp.quit();
        } finally {
            ftp.disconnect();
        }
    }

    private void check(boolean ok) throws FTPException {
        if (!ok) throw new FTPException(ftp.getReplyString().trim());
    }
}
