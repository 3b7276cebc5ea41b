/*
 * Runs shell commands on a remote host over SSH or Telnet and returns their output as
 * CRLF-separated text. openSession picks connectSsh or connectTelnet from connectMode, and both
 * first apply extSessionParam through parseSessionParams. setExtSessionParam must therefore be
 * called before openSession and must not be null. Over SSH a background StreamReader thread
 * collects shell output into a shared buffer, which readSshResult polls every 200 ms until an end
 * marker appears or the timeout passes. Over Telnet, connectTelnet walks the login prompts, and
 * readTelnetUntil reads byte by byte until the current endFlag, which the overloads swap per call
 * and elevateAuthority replaces after a su login. closeSession releases whichever transport was
 * opened.
 */
package com.lanrolin.nma.collector.adapter.drvobj;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Hashtable;

import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;

/**
 * Each instance owns at most one connection, of the mode fixed at construction; the fields of the
 * other mode stay null.
 */
public class NmaCollectorCliDO implements NmaCollectorBaseDO {
    private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());
    
    // 下面是基本连接参数
    private String host;
    private int port;
    private String user;
    private String password;
    private String termType;
    /**
     * Set only by parseSessionParams; the value "true" makes SSH reads append an echo of a fixed
     * marker and wait for that marker.
     */
    private String extraCmd;
    private String loginPrompt;
    private String passwordPrompt;
    /**
     * Prompt text that ends the Telnet login and Telnet reads; the SSH read path never consults
     * this field.
     */
    private String endFlag;
    /**
     * SSH stop marker used when extraCmd is not "true"; only the nine-argument constructor lets it
     * differ from endFlag.
     */
    private String defaultEndFlag = "";
    public static final int SSH = 1;
    public static final int TELNET = 2;
    /**
     * Any value other than SSH or TELNET makes openSession return false and getCmdResultData
     * return null.
     */
    private int connectMode = 0; //1-ssh 2-telnet
    /**
     * '||'-separated options that are read only when a connection is opened, so a later change
     * affects only the next openSession.
     */
    private String extSessionParam = "";

    // SSH
    private Connection sshConnection = null;
    private Session sshSession = null;
    /**
     * Shell stdout feeds streamReader; stdin receives each command followed by '\n'.
     */
    private InputStream sshStdout = null;
    private OutputStream sshStdin = null;
    /**
     * Filled by readerThread and drained by readSshResult; both sides lock on this object.
     */
    private StreamReader streamReader = null;
    private Thread readerThread = null;
    
    // Telnet
    private TelnetClient telnetClient = null;
    private InputStream telnetInput = null;
    /**
     * Telnet commands are written with "\r\n" and flushed one at a time.
     */
    private OutputStreamWriter telnetWriter = null;
    /**
     * When non-empty, SSH logs in with this key file and passes password as the key's passphrase.
     */
    private String sshLoginKeyFileName = "";

    /**
     * Telnet-only su settings; a non-empty elevateCommand makes connectTelnet run elevateAuthority
     * after a successful login.
     */
    private String elevateUser;
    private String elevateCommand;
    private String elevatePassword;
    private String elevatePrompt;
    
    /**
     * Uses endFlag as the SSH default marker as well.
     */
    public NmaCollectorCliDO(String host, int port, String user,
            String password, String loginPrompt, String passwordPrompt,
            String endFlag, int connectMode) {
        this(host, port, user, password, loginPrompt, passwordPrompt, endFlag, endFlag, connectMode);
    }
    
    public NmaCollectorCliDO(String host, int port, String user, String password, 
            String loginPrompt, String passwordPrompt, String endFlag, 
            String defaultEndFlag, int connectMode) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.defaultEndFlag = defaultEndFlag;
        // termType is still null at this point, so it always starts as "dumb" until
        // parseSessionParams reads a termType option.
        if ((termType == null) || (termType.equals(""))) {
            termType = "dumb";
        }
        this.loginPrompt = loginPrompt;
        this.passwordPrompt = passwordPrompt;
        this.endFlag = endFlag;
        this.connectMode = connectMode;
    }
    
    /**
     * Same setup plus su settings for Telnet; endFlag doubles as the SSH default marker.
     */
    public NmaCollectorCliDO(String host, int port, String user, String password, 
            String loginPrompt, String passwordPrompt, String endFlag, 
            int connectMode, String elevateUser,
            String elevateCommand, String elevatePassword, String elevatePrompt) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.defaultEndFlag = endFlag;
        if ((termType == null) || (termType.equals(""))) {
            termType = "dumb";
        }
        this.loginPrompt = loginPrompt;
        this.passwordPrompt = passwordPrompt;
        this.endFlag = endFlag;
        this.connectMode = connectMode;
        this.elevateUser = elevateUser;
        this.elevateCommand = elevateCommand;
        this.elevatePassword = elevatePassword;
        this.elevatePrompt = elevatePrompt;

    }

    /**
     * Defaults the read timeout to 50000 ms.
     */
    public String getCmdResultData(String strCmd) {
        long maxTimeOut = 50000;
        return getCmdResultData(strCmd, maxTimeOut);
    }

    /**
     * Dispatches on connectMode; maxTimeOut is in milliseconds.
     */
    public String getCmdResultData(String strCmd, long maxTimeOut) {
        if (connectMode == SSH) {
            return readSshResult(strCmd, maxTimeOut);
        } else if (connectMode == TELNET) {
            return readTelnetResult(strCmd, maxTimeOut);
        }
        return null;
    }

    public String getCmdResultData(String strCmd, String withEndFlag) {
        if ((withEndFlag == null) || (withEndFlag.equals(""))) {
            return getCmdResultData(strCmd);
        }
        
        // endFlag is swapped only for this call and then restored; because readSshResult ignores
        // the field, the override matters only over Telnet, and calls on one instance must not
        // overlap while it is swapped.
        String oldEndFlag = endFlag;
        endFlag = withEndFlag;
        String strRet = getCmdResultData(strCmd);
        endFlag = oldEndFlag;
        
        return strRet;
    }

    /**
     * Same temporary endFlag swap as the overload above, with an explicit timeout.
     */
    public String getCmdResultData(String strCmd, String withEndFlag,
            long maxTimeOut) {
        if ((withEndFlag == null) || (withEndFlag.equals(""))) {
            return getCmdResultData(strCmd, maxTimeOut);
        }
        
        String oldEndFlag = endFlag;
        endFlag = withEndFlag;
        String strRet = getCmdResultData(strCmd, maxTimeOut);
        endFlag = oldEndFlag;
        
        return strRet;
    }

    /**
     * An unknown connectMode returns false without touching any connection.
     */
    public boolean openSession() {
        boolean result = false;
        switch (connectMode) {
        case SSH:
            result = connectSsh();
            break;
        case TELNET:
            result = connectTelnet();
            break;
        default:
            break;
        }

        return result;
    }

    /**
     * Always returns 0; close errors are swallowed, and the finally blocks null the handles
     * whether or not closing succeeded.
     */
    public int closeSession() {
        int result = 0;
        switch (connectMode) {
        case SSH:
            NmaCollectorCliDO ssh = this;
            
            try {
                // Waits at most 200 ms for the reader thread after interrupting it, then closes
                // the session before the connection.
                if (ssh.readerThread != null && ssh.readerThread.isAlive()) {
                    ssh.readerThread.interrupt();
                    ssh.readerThread.join(200);
                }

                if (ssh.sshSession != null) {
                    ssh.sshSession.close();
                }

                if (ssh.sshConnection != null) {
                    ssh.sshConnection.close();
                }

            } catch (Exception e) {
                // 忽略关闭时的异常
            } finally { 
                ssh.sshSession = null;
                ssh.sshConnection = null;
            }
            
            break;
            
        case TELNET:
            NmaCollectorCliDO telnet = this;

            try {
                if (telnet.telnetInput != null) {
                    telnet.telnetInput.close();
                }
                
                if (telnet.telnetWriter != null) {
                    telnet.telnetWriter.close();
                }

                if (telnet.telnetClient != null) {
                    telnet.telnetClient.disconnect();
                }
                
            } catch (Exception e) {
                // 忽略关闭时的异常
            } finally {
                telnet.telnetInput = null;
                telnet.telnetWriter = null;
                telnet.telnetClient = null;
            }
            
            break;
        default:
            break;
        }
        
        return result;
    }

    private String readSshResult(String strCmd, long dwOutTime) {
        // Both early checks return "" instead of null, so the SSH path never yields null.
        if (this.sshSession == null) {
            this.logger.error("SSH sesseion is null! ");
            return "";
        }
        
        StringBuffer strbufResult = new StringBuffer("");
        String endFlag = "";
        
        try {
            if (streamReader == null) {
                this.logger.error("SSH StreamReader is null! ");
                return "";
            }
            // Drops output left over from login or an earlier command, so only this command's
            // output is collected.
            streamReader.reset();
            // The command goes out with a bare '\n', unlike the "\r\n" used over Telnet.
            sshStdin.write(strCmd.getBytes());
            sshStdin.write((int) '\n');
            // Fixed marker that the shell prints once the command has finished; this local shadows
            // the endFlag field.
            endFlag = "ThisIsAEndFlagOfNmaCollectorNotHackerDonotWorryyy";
            String cmd = "echo \"" + endFlag + "\"";
            // extraCmd is never null here, because connectSsh ran parseSessionParams, which always
            // assigns it.
            if (extraCmd.equalsIgnoreCase("true")) {
                sshStdin.write(cmd.getBytes());
                sshStdin.write((int) '\n');
            }
            long begin = System.currentTimeMillis();
            // Polls until the marker is seen or dwOutTime ms pass; each pass sleeps 200 ms, so
            // detection can lag the output by that much.
            while ((System.currentTimeMillis() - begin) < dwOutTime) {
                byte[] data;
                // Snapshot and reset run under the reader's own lock, so no bytes written between
                // them are lost, and each pass appends only new output.
                synchronized (streamReader) {
                    data = streamReader.snapshot();
                    streamReader.reset();
                }
                // Bytes are decoded with the platform default charset, unlike the GBK decoding on
                // the Telnet path.
                strbufResult.append(new String(data));
                if (extraCmd.equalsIgnoreCase("true")) {
                    // endflag处理
                    if (strbufResult.indexOf(cmd + "\r\n" + endFlag) >= 0 || 
                            strbufResult.indexOf(cmd + "\n" + endFlag) >= 0 || 
                            strbufResult.indexOf("\r\n" + endFlag) >= 0 || 
                            strbufResult.indexOf("\n" + endFlag) >= 0 || 
                            strbufResult.indexOf(endFlag) >= 0) {
                        break;
                    }
                } else {
                    // An empty defaultEndFlag matches at once, so the loop ends after the first
                    // poll.
                    if (strbufResult.indexOf(defaultEndFlag) >= 0) {
                        break;
                    }
                }
                Thread.sleep(200);
            }
        } catch (Exception e) {
            // A write failure or an interrupted sleep ends polling, and whatever was gathered is
            // still returned.
            this.logger.error("getSshCmdResultData(" + strCmd + ", "
                    + dwOutTime + ") throw exception[" + e.getMessage() + "]. ");
        }
        
        // Trailing line breaks are removed first, so a marker followed only by line breaks counts
        // as trailing in the check below.
        while (strbufResult.toString().endsWith("\r\n")) {
            strbufResult.delete(strbufResult.length() - 2, strbufResult.length());
        }
        while (strbufResult.toString().endsWith("\n")) {
            strbufResult.delete(strbufResult.length() - 1, strbufResult.length());
        }

        String strLog = strbufResult.toString();
        // Length before the marker is removed, kept only for the debug log.
        int logLength = strLog.length();

        if (extraCmd.equalsIgnoreCase("true")) {
            // Each pass cuts the last marker occurrence and the line breaks before it, until the
            // text no longer ends with the marker.
            while (strbufResult.toString().endsWith(endFlag)) {
                // 从后截取结束标记
                strbufResult.delete(strbufResult.lastIndexOf(endFlag), strbufResult.length());

                while (strbufResult.toString().endsWith("\r\n")) {
                        strbufResult.delete(strbufResult.length() - 2, strbufResult.length());
                }
                while (strbufResult.toString().endsWith("\n")) {
                        strbufResult.delete(strbufResult.length() - 1, strbufResult.length());
                }
            }
        }
        
        strLog = strbufResult.toString();
        
        this.logger.debug("getSshCmdResultData return strResult=["
                        + strbufResult.toString() + "].len= " + logLength
                        + "-->" + strLog.length());
        
        // Lines end in CRLF as over Telnet; the callers split on it.
        return strbufResult.toString().replaceAll("\r?\n", "\r\n");
    }

    private boolean connectSsh() {
        if (host == null || host.length() == 0) {
            return false;
        }
        
        sshConnection = new Connection(host, port); 

        try {
            // 解析扩展的登陆参数
            parseSessionParams(extSessionParam); 

            sshConnection.connect(NmaCollectorCommonFun.knownHostsVerifier());
            boolean isAuthenticated = false;
            
            // 支持使用ssh Key登陆的方式
            if (sshLoginKeyFileName != null && !sshLoginKeyFileName.equals("")) {
                isAuthenticated = sshConnection.authenticateWithPublicKey(this.user, new File(sshLoginKeyFileName), this.password);
            }else{
                isAuthenticated = sshConnection.authenticateWithPassword(this.user, this.password);
            }
            
            // A failed login or connect leaves sshConnection null, and the check that follows
            // turns that into false.
            if (isAuthenticated == false) {
                this.logger.debug("conn.authenticateWithPassword is failed! ");
                sshConnection.close();
                sshConnection = null;
            }
        } catch (IOException e) {
            this.logger.debug("conn.connect() exception : " + e.getMessage());
            sshConnection.close();
            sshConnection = null;
        }

        if (sshConnection == null) {
            return false;
        }
        
        try {
            sshSession = sshConnection.openSession();
            // 解析扩展的登陆参数
            parseSessionParams(extSessionParam);
            sshSession.startShell();
            sshStdout = sshSession.getStdout();
            sshStdin = sshSession.getStdin();
            // The reader thread has to run before any command is sent, because readSshResult sees
            // only what it has buffered.
            streamReader = new StreamReader(sshStdout);
            readerThread = new Thread(streamReader);
            readerThread.start();
            
            Thread.sleep(200);
        } catch (Exception e) {
            this.logger.error("SSH open session throw exception["
                    + e.getMessage() + "]. ");
            // Returns false when the shell could not be started.
            if (sshSession != null) {
                sshSession.close();
                sshSession = null;
            }
        }
        
        return sshSession != null;
    }

    private boolean connectTelnet() {
        try {
            telnetClient = new TelnetClient();
            // 解析扩展的登陆参数
            parseSessionParams(extSessionParam);
            // termType comes either from the constructor default or from the termType option
            // parsed just above.
            TerminalTypeOptionHandler ttopt = new TerminalTypeOptionHandler(termType, true, true,
                    true, true);
            telnetClient.addOptionHandler(ttopt);
            // The 5 s limit applies to opening the connection; once connected, each read blocks at
            // most 30 s before throwing, and the outer catch turns that into false.
            telnetClient.setDefaultTimeout(5000);
            
            telnetClient.connect(host, port);
            telnetInput = telnetClient.getInputStream();
            telnetClient.setSoTimeout(30000);
            telnetWriter = new OutputStreamWriter(telnetClient.getOutputStream());

            // One 30 s budget covers the whole login, not each stage.
            long dwOutTime = 30000;
            long dwStartTime = System.currentTimeMillis();
            // Stage 1 waits for loginPrompt and sends user, stage 2 waits for passwordPrompt and
            // sends password, and stage 3 waits for endFlag as success or "Login incorrect" as
            // failure.
            int nEnterCount = 1;
            boolean isOK = false;
            
            while ((System.currentTimeMillis() - dwStartTime) < dwOutTime) {
                StringBuffer res = new StringBuffer();
                int[] inBuffer = new int[1];
                
                while ((System.currentTimeMillis() - dwStartTime) < dwOutTime) {
                    inBuffer[0] = telnetInput.read();
                    if (inBuffer[0] == -1) {
                        this.logger.debug("reader.read()==-1");
                    }
                    // 读到-1时下面构造字符串会抛出异常，登录失败
                    String s = new String(inBuffer, 0, 1);
                    // A lone '\n' gets a '\r' inserted before it so lines end in CRLF; a '\n' that
                    // is the first character is left alone.
                    if ((res.length() > 0) && (s.charAt(0) == '\n')) {
                        char preChar = res.charAt(res.length() - 1);
                        if (preChar != '\r') {
                            res.append("\r");
                        }
                    }

                    res.append(s);
                    // Prompts are matched anywhere in the text received during the current stage,
                    // not only at its end.
                    if ((nEnterCount == 1) && (res.indexOf(loginPrompt) >= 0)) {
                        break;
                    }
                    
                    if ((nEnterCount == 2) && (res.indexOf(passwordPrompt) >= 0)) {
                        break;
                    }
                    
                    if ((nEnterCount >= 3) && (res.indexOf(endFlag) >= 0)) {
                        isOK = true;
                        
                        break;
                    }
                    
                    if ((nEnterCount >= 3) && (res.indexOf("Login incorrect") >= 0)) {
                        break;
                    }
                }

                // Also runs when the inner loop timed out; the outer loop condition then fails,
                // and the method returns false.
                switch (nEnterCount) {
                case 1:
                    telnetWriter.write(user + "\r\n");
                    break;
                case 2:
                    telnetWriter.write(password + "\r\n");
                    break;
                default:
                    // Elevation is tried only after a successful login, and its outcome replaces
                    // the login result.
                    if (isOK && this.elevateCommand != null
                            && !this.elevateCommand.equals("")) {
                        isOK = this.elevateAuthority(this.elevateUser,
                                this.elevatePassword, this.elevateCommand,
                                this.elevatePrompt);
                    }
                    
                    return isOK;
                }

                telnetWriter.flush();
                nEnterCount++;
                res.delete(0, res.length());
            }
            
            return false;
        } catch (Exception e) {
            this.logger.error("Telnet open session throw exception[" + e.getMessage() + "]");
            return false;
        }
    }

    /*
     * 发送命令，并返回回显内容
     */
    private String readTelnetResult(String strCmd, long dwOutTime) {
        String strRes = readTelnetUntil(strCmd, dwOutTime, endFlag);
        // When the text ends with the prompt, everything after the last CRLF is cut:
        // "ls\r\na\r\nhost>" with endFlag "host>" becomes "ls\r\na\r\n", and the echo removal
        // below then leaves "a\r\n".
        if ((strRes != null) && (strRes.endsWith(endFlag))) {
            int nStr = strRes.lastIndexOf("\r\n");
            if (nStr >= 0) {
                strRes = strRes.substring(0, nStr + 2);
            }
        }
        // The terminal echoes the command line first; it is not output.
        if (strRes != null) {
            // Without any '\n', indexOf returns -1 and the whole text is kept.
            strRes = strRes.substring(strRes.indexOf("\n") + 1);
        }
        
        String deterResult = "";
        try{
            // Each character built by readTelnetUntil carries one raw byte (0–255), so ISO-8859-1
            // recovers the exact bytes, which are then decoded as GBK.
            byte[] b = strRes.getBytes("iso8859-1");
            deterResult = new String(b, "GBK");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        
        return deterResult;
    }
    
    /**
     * 发送命令到Telnet并检测直到到指定标记或超过最大时限。
     * @param strCmd
     * @param dwOutTime
     * @param strWaitFor
     * @return java.lang.String
     */
    private String readTelnetUntil(String strCmd, long dwOutTime, String strWaitFor) {
        String readInput = null;
        try {
            long dwEnterTime = 0;
            dwEnterTime = System.currentTimeMillis();
            // Always true for a positive dwOutTime, since the clock was read just before; a zero
            // or negative timeout skips sending and returns null.
            if ((System.currentTimeMillis() - dwEnterTime) < dwOutTime) {
                StringBuffer res = new StringBuffer();
                telnetWriter.write(strCmd + "\r\n");
                telnetWriter.flush();
                // The deadline is checked only between reads; a blocked read can wait up to the 30
                // s socket timeout, and its exception makes the method return null.
                while ((System.currentTimeMillis() - dwEnterTime) < dwOutTime) {
                    int[] inBuffer = new int[1];
                    if ((inBuffer[0] = telnetInput.read()) != -1) {
                            String s = new String(inBuffer, 0, 1);
                            // Same CRLF normalisation as the login loop, so callers can split
                            // lines on "\r\n".
                            if ((res.length() > 0) && (s.charAt(0) == '\n')) {
                                    char preChar = res.charAt(res.length() - 1);
                                    if (preChar != '\r') {
                                            res.append("\r");
                                    }
                            }
                            res.append(s);
                        if (res.indexOf(strWaitFor) >= 0) {
                            break;
                        }
                    } else {
                        // End of stream stops reading, and the text received so far is returned.
                        this.logger.debug("reader.read()==-1");
                        break;
                    }
                }
                readInput = res.toString();
            }
        } catch (Exception e) {
            this.logger.debug("getCmdResultData() Exception:" + e.getMessage());
            return null;
        }
        // Only a single leading space is dropped.
        if (readInput != null && readInput.startsWith(" ")) {
            readInput = readInput.substring(1);
        }
        this.logger.debug("getTelnetCmdResultData return strResult=[" + readInput + "]. ");
        return readInput;
    }


    /**
     * Background pump that copies SSH stdout into a growing buffer until the stream ends.
     */
    private final class StreamReader implements Runnable {
        /**
         * Starts at 1 KB and grows as reads arrive; it is accessed only under the reader's lock, which
         * snapshot and reset share.
         */
        private ByteBuffer buffer = ByteBuffer.allocate(1024);

        private InputStream stream = null;

        public StreamReader(InputStream stream) {
            this.stream = stream;
        }

        public final void run() {
            if (stream == null) {
                return;
            }
            
            for (;;) {
                // Reads up to 8 KB per call; an exception leaves len at 0, so nothing is appended
                // and reading resumes.
                byte[] data = new byte[8192];
                int len = 0;
                
                try {
                    len = stream.read(data);
                    
                    if (len == -1) {
                        return;
                    }
                } catch (Exception e) {
                    // 读取异常时忽略，继续读取
                }

                synchronized (this) {
                    // Grows when free space cannot hold len bytes: with capacity 1024, position
                    // 1000 and len 100, the new capacity is 2148, the 1000 bytes are copied over,
                    // and the chunk lands at 1000 to 1099.
                    if (buffer.remaining() <= len) {
                        int newCap = buffer.capacity() + len + 1024;
                        ByteBuffer bufNew = ByteBuffer.allocate(newCap);
                        
                        buffer.flip();
                        bufNew.put(buffer);
                        buffer.clear();
                        buffer = bufNew;
                    }
                    
                    buffer.put(data, 0, len);
                }
            }
        }

        /**
         * Copies everything written so far without consuming it; position is restored so later
         * writes append after the copied bytes.
         */
        public final byte[] snapshot() {
            byte[] tmp = null;
            
            synchronized (this) {
                int position = buffer.position();
                tmp = new byte[position];
                buffer.position(0);
                buffer.get(tmp, 0, position);
                buffer.position(position);
            }
            
            return tmp;
        }

        /**
         * Swaps in a fresh 1 KB buffer, which releases any grown capacity and drops unread bytes.
         */
        public final void reset() {
            synchronized (this) {
                buffer.clear();
                buffer = ByteBuffer.allocate(1024);
            }
        }
    }
    
    /**
     * 提升权限，支持Telnet的自动登陆，即支持“Su”提权。
     * @param elevateUser
     * @param elevatePassword
     * @param elevateCommand
     * @param elevatePrompt
     * @return boolean
     */
    private boolean elevateAuthority(String elevateUser, String elevatePassword,
            String elevateCommand, String elevatePrompt) {
        // A null or empty su setting makes elevation fail (only elevateUser may be empty), and
        // connectTelnet then reports a failed login.
        if (elevateUser == null || elevatePassword == null || elevateCommand == null || elevatePrompt == null) {
            return false;
        }
        if (elevateCommand.equals("") || elevatePassword.equals("") || elevatePrompt.equals("")) {
            return false;
        }
        
        // Sends su for elevateUser and waits up to 5 s for the elevatePassword text to appear in
        // the reply.
        String result = readTelnetUntil("su -l " + elevateUser, 5000, elevatePassword);
        if (result.indexOf(elevatePassword) < 0) {
            return false;
        }
        // Sends elevateCommand and waits up to 5 s for elevatePrompt; a reply containing
        // "incorrect" fails even if the prompt also appears.
        result = readTelnetUntil(elevateCommand, 5000, elevatePrompt);
        if (result.indexOf("incorrect") >=0 ) {
            return false;
        }
        if (result.indexOf(elevatePrompt) < 0) {
            return false;
        }
        // Later Telnet reads stop at the elevated prompt instead of the login endFlag.
        this.endFlag = this.elevatePrompt;
        return true;
    }
    
    /**
     * Uses the 50 s default timeout.
     */
    public String getResult(String cmd) {
        return getCmdResultData(cmd);
    }
    
    public String getResult(String cmd, long timeout) {
        return getCmdResultData(cmd, timeout);
    }

    /**
     * Reads "cmd" and "timeout" from the request; a non-positive timeout becomes 10 s, and a null
     * result from an unknown mode is stored as "" under the key "result".
     */
    public Hashtable getResult(Hashtable requestHash) {
        String cmd = (String) requestHash.get("cmd");
        long timeout = NmaCollectorCommonFun.toIntFromObject(requestHash.get("timeout"));
        if (timeout <= 0) {
            timeout = 10000;
        }
        String strResult = null;
        strResult = getCmdResultData(cmd, timeout);
        if (strResult == null) {
            strResult = "";
        }
        Hashtable result = new Hashtable();
        result.put("result", strResult);
        return result;
    }
    
    /**
     * @param strParams 以"||"分隔的扩展参数串
     */
    private void parseSessionParams(String strParams) {
        // The first ':' of each pair becomes '=', so "termType:vt100" is read the same as
        // "termType=vt100". A ':' inside a value is kept.
        strParams = strParams.replaceAll("(^|\\|\\|)([^:=|]*):", "$1$2="); // 将':'统一为'='
        // For example "a:b||c=d:e" becomes "a=b||c=d:e": only a ':' that ends a key is rewritten,
        // and a pair already using '=' is left as it is.
        String strTmp = NmaCollectorCommonFun.getValueByKey(strParams, "termType", "||"); // 分隔符可以是多个字符
        
        if ((strTmp != null) && (!strTmp.equals(""))) {
            termType = strTmp;
        }
        
        // extraCmd is reset to "" when the option is absent, while termType and keyFileName keep
        // their earlier values.
        strTmp = NmaCollectorCommonFun.getValueByKey(strParams, "extraCmd", "||");
        if ((strTmp != null) && (!strTmp.equals(""))) {
            extraCmd = strTmp;
        }else{
            extraCmd = "";
        }
        
        // 支持ssh key文件路径
        strTmp = NmaCollectorCommonFun.getValueByKey(strParams, "keyFileName", "||");
        if ((strTmp != null) && (!strTmp.equals(""))) {
            sshLoginKeyFileName = strTmp;
        }
    }

    public String getExtSessionParam() {
        return extSessionParam;
    }

    public void setExtSessionParam(String extSessionParam) {
        this.extSessionParam = extSessionParam;
    }

    public String getSshLoginKeyFileName() {
        return sshLoginKeyFileName;
    }

    public void setSshLoginKeyFileName(String sshLoginKeyFileName) {
        this.sshLoginKeyFileName = sshLoginKeyFileName;
    }

    /**
     * Manual run of two Telnet sessions, each on its own instance and each following the
     * openSession, getCmdResultData, closeSession order.
     */
    public static void main(String[] args) {
        NmaCollectorCliDO vo = new NmaCollectorCliDO("172.16.28.63", 23, "nmauser", "PASSWORD_PLACEHOLDER", ":", ":", ">", TELNET);
        boolean b = vo.openSession();
        if (!b) {
            System.out.println("fail to openSession! ");
            vo.closeSession();
            System.exit(0);
        }
        String cmd = "cscript /nologo c:\\nms\\IfRes.vbs";
        String result = vo.getCmdResultData(cmd);
        System.out.println("result=[" + result + "]");
        
        vo.closeSession();
        
        NmaCollectorCliDO vo2 = new NmaCollectorCliDO("172.16.28.63", 23, "nmauser", "PASSWORD_PLACEHOLDER", ":", ":", ">", TELNET);
        vo2.openSession();
        cmd = "cscript /nologo c:\\nms\\physicalDisk_Res.vbs";
        result = vo2.getCmdResultData(cmd);
        vo2.closeSession();
        System.out.println("######################################################################");
        System.out.println("result=[" + result + "]");
        // Output lines end in CRLF, so this split yields one entry per line.
        String[] detail = result.split("\r\n");
    }
    
}
