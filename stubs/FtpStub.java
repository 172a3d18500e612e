// Stand-in for the office FTP server: Apache FtpServer on 127.0.0.1:21, one user FTP_USER /
// FTP_PASSWORD who may write, its home the folder given as the first argument.
import java.io.File;
import java.util.List;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpStub {
    public static void main(String[] args) throws Exception {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        FtpServerFactory server = new FtpServerFactory();
        server.addListener("default", listener.createListener());
        File home = new File(args[0]);
        home.mkdirs();
        BaseUser user = new BaseUser();
        user.setName("FTP_USER");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(List.of(new WritePermission()));
        server.getUserManager().save(user);
        server.createServer().start();
    }
}
