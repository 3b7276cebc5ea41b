/*
 * Fake Unix shell served over a socket session, which feeds canned command output back to a
 * connected client. start sends a login prompt. Each dealMsg pass then matches the buffered text
 * against a fixed login exchange or known command strings, and replies with the contents of a
 * matching text file followed by a prompt. Only matched input clears the buffer, and dealNmsMsg is
 * overridden to do nothing.
 */
package com.lanrolin.nma.collector.core.report.dataprocessor.socket;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaLog4jProxy;

public class NmaCollectorReportAdapterProcessorSocketForHP extends NmaCollectorReportAdapterProcessorSocketBase {
    private NmaLog4jProxy logger = new NmaLog4jProxy(this.getClass().getName());

    /**
     * The login prompt is sent right after the base start, so it is the first text this class
     * sends.
     */
    protected int start() {
        int iRtn = super.start();
        this.send("login:\r\n");

        return iRtn;
    }

    /**
     * Login replies must match exactly, with or without a trailing CRLF, while commands match as
     * substrings anywhere in the text, and the first matching branch wins. For example, a message
     * containing "bdf" is answered from the bdf file even if it also names a later command. Text
     * that matches nothing stays in the buffer, because clearBuffer runs only inside a branch.
     * Each answer ends with the prompt "[\]", the same prompt sent after login.
     */
    protected synchronized int dealMsg() {
        String message = new String(this.getBytesFromBuffer(0));
        logger.debug("receive message[" + message + "] from NMS.");

        // A reply of root to the login prompt is answered with a password prompt.
        if (message.equalsIgnoreCase("root\r\n")||message.equalsIgnoreCase("root")) {
            this.clearBuffer();
            this.send("\npassword:");
        } else if (message.equalsIgnoreCase("marconi\r\n")||message.equalsIgnoreCase("marconi")) {
            this.clearBuffer();
            this.send("\n[\\]");
        } else if (message.indexOf("top -d 1 -n 1") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_top-d1-n1.txt"));
            this.send("[\\]");
        } else if (message.indexOf("getconf HW_CPU_SUPP_BITS") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_getconfHW_CPU_SUPP_BITS.txt"));
            this.send("[\\]");
        } else if (message.indexOf("iostat -t 2 2") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_iostat-t22.txt"));
            this.send("[\\]");
        } else if (message.indexOf("bdf") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_bdf.txt"));
            this.send("[\\]");
        } else if (message.indexOf("swapinfo") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_swapinfo.txt"));
            this.send("[\\]");
        } else if (message.indexOf("vgdisplay -v /dev/vg*") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_vgdisplay.txt"));
            this.send("[\\]");
        } else if (message.indexOf("print_manifest | grep 'Main Memory'") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_Memory.txt"));
            this.send("[\\]");
        } else if (message.indexOf("uname -a") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_uname-a.txt"));
            this.send("[\\]");
        } else if (message.indexOf("getconf KERNEL_BITS") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_getconfKERNEL_BITS.txt"));
            this.send("[\\]");
        } else if (message.indexOf("kmtune -q maxusers -q maxfiles -q nfile -q nproc") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_kmtune.txt"));
            this.send("[\\]");
        } else if (message.indexOf("kmtune -q maxusers -q maxfiles -q nfile -q nproc") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_kmtune.txt"));
            this.send("[\\]");
        } else if (message.indexOf("cat /var/opt/ignite/local/manifest/manifest.info | grep 'SOFTWARE'") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_Software.txt"));
            this.send("[\\]");
        } else if (message.indexOf("cat /etc/rc.config.d/netconf") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_NetConf.txt"));
            this.send("[\\]");
        } else if (message.indexOf("lanscan") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_lanscan.txt"));
            this.send("[\\]");
        } else if (message.indexOf("lanscan") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_lanscan.txt"));
            this.send("[\\]");
        } else if (message.indexOf("ifconfig lan0") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_ifconfiglan0.txt"));
            this.send("[\\]");
        } else if (message.indexOf("ifconfig lan1") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_ifconfiglan1.txt"));
            this.send("[\\]");
        } else if (message.indexOf("ifconfig lan2") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_ifconfiglan2.txt"));
            this.send("[\\]");
        } else if (message.indexOf("netstat -i") >= 0) {
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_Netstat-i.txt"));
            this.send("[\\]");
            this.clearBuffer();
            this.send(NmaCollectorCommonFun.readFile("E:\\glf\\unix\\Unixcommand\\aaa\\CMD_Netstat-i1.txt"));
            this.send("[\\]");
        }

        return 0;
    }

    /**
     * Kept as a no-op because the dealMsg above replaces the base pass that would call it.
     */
    protected int dealNmsMsg(byte[] message) {
        return 0;
    }
}
