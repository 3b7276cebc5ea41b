/*
 * Holds a collection task's parameters as a Hashtable produced by
 * NmaCollectorCommonFun.copyHashtable, checks in setInputParameter that the fields the chosen
 * login mode needs are present, and exposes the values through getters. Many getters try a
 * camelCase key and, only when it is absent, an upper-case key such as LOGIN_MODE or SNMP_PORT.
 * They return "" for a missing string and 0 for a missing or unparsable SNMP, Telnet, SSH or WMI
 * port. valid and errorCode reflect the latest setInputParameter call, while errorMessage keeps
 * every failure text appended so far. The scheduling fields are plain values set from outside and
 * are not stored in params.
 */
package com.lanrolin.nma.collector.adapter.common;

import com.lanrolin.nma.collector.common.NmaCollectorCommonFun;
import com.lanrolin.nma.collector.common.NmaCollectorHashtablePath;

import java.util.Date;
import java.util.Hashtable;

public class NmaCollectorAdapterInputParameter {
    /**
     * False until setInputParameter passes every check, and set false again by any later failed
     * call.
     */
    private boolean valid = false;
    /**
     * 0 before validation or after success; otherwise the negative code of the first check that
     * failed.
     */
    private int errorCode = 0;

    /**
     * Failure texts are only appended, never cleared, so repeated setInputParameter calls on one
     * object concatenate their messages.
     */
    private StringBuffer errorMessage = new StringBuffer();

    /**
     * Only its accessors and toTxt read it; validation does not use it, nor the config path, job
     * start time or collect count below.
     */
    private Date nextCollectTime = null;

    private String configPath = "";

    private Date jobStartTime = null;

    private int collectCount = 0;

    /**
     * Replaced wholesale by setInputParameter; getters other than getInputParameter use it without
     * a null check.
     */
    private Hashtable params;

    public NmaCollectorAdapterInputParameter(String taskId,
            Hashtable hsInputParam) {
        // taskId is written into the caller's own table before it is copied, so the caller's
        // Hashtable gains this entry; a null taskId makes Hashtable.put throw
        // NullPointerException.
        hsInputParam.put("taskId", taskId);
        setInputParameter(hsInputParam);
    }

    /**
     * Leaves params empty and valid false; no validation runs until setInputParameter is called.
     */
    public NmaCollectorAdapterInputParameter() {
        params = new Hashtable();
    }

    /**
     * Read under the upper-case key SUBOBJCOUNT only, with no camelCase alternative.
     */
    public String getSubObjCount() {
        String subObjCount = (String) params.get("SUBOBJCOUNT");
        if (subObjCount != null) {
            return subObjCount;
        }
        return "";
    }

    public String getTaskId() {
        String taskId = (String) params.get("taskId");
        if (taskId == null) {
            taskId = "";
        }
        return taskId;
    }

    /**
     * Returns 0 and sets valid on success, otherwise the first failed check's code: -1 no taskId,
     * -5 neither login mode nor sessionSO, -4 a missing field for SNMP, Telnet, SSH or WMI, -2 no
     * collectBO, -3 no IP address.
     */
    public int setInputParameter(Hashtable hsInputParam) {
        this.params = NmaCollectorCommonFun.copyHashtable(hsInputParam);

        NmaCollectorAdapterInputParameter input = this;
        int verifyErrorCode = 0;
        // The do/while(false) lets each failed check break out at once, so only the first failure
        // is coded and described.
        do {
            if (input.getTaskId() == null || input.getTaskId().equals("")) {
                verifyErrorCode = -1;
                input.errorMessage.append("verify() taskId is null !");
                break;
            }

            String loginMode = input.getLoginMode();
            // A blank login mode is accepted when sessionSO is set; such a task matches none of
            // the mode branches below but still needs collectBO and an IP address.
            if ((input.getLoginMode().equals(""))
                    && (input.getSessionSO().equals(""))) {
                verifyErrorCode = -5;
                input.errorMessage.append("verify() loginMode error!");
                break;
            }

            // Mode names compare ignoring case, and any other mode, such as JDBC, has no
            // required-field check here. A port of 0 counts as missing, which is also what a
            // non-numeric port parses to.
            if (loginMode != null && loginMode.equalsIgnoreCase("SNMP")) {
                if (input.getSnmpVersion().equals("")
                        || input.getSnmpCommunity().equals("")
                        || input.getSnmpPort() == 0) {
                    verifyErrorCode = -4;
                    input.errorMessage.append("verify() snmp param error! ");
                    break;
                }
            } else if (loginMode != null
                    && loginMode.equalsIgnoreCase("Telnet")) {
                if (input.getTelnetUsername().equals("")
                        || input.getTelnetPassword().equals("")
                        || input.getTelnetPort() == 0
                        || input.getTelnetPassPrompt().equals("")
                        || input.getTelnetCmdPrompt().equals("")) {
                    verifyErrorCode = -4;
                    input.errorMessage.append("verify() telnet param error!");
                    break;
                }
            } else if (loginMode != null
                    && loginMode.equalsIgnoreCase("SSH")) {
                if (input.getSshUsername().equals("")
                        || input.getSshPassword().equals("")
                        || input.getSshPort() == 0
                        || input.getSshLoginPrompt().equals("")
                        || input.getSshPassPrompt().equals("")
                        || input.getSshCmdPrompt().equals("")) {
                    verifyErrorCode = -4;
                    input.errorMessage.append("verify() SSH param error!");
                    break;
                }
            } else if (loginMode != null
                    && loginMode.equalsIgnoreCase("WMI")) {
                if (input.getWmiProxyIP().equals("")
                        || input.getWmiUsername().equals("")
                        || input.getWmiPassword().equals("")
                        || input.getWmiPort() == 0) {
                    verifyErrorCode = -4;
                    input.errorMessage.append("verify() WMI param error!");
                    break;
                }
            }

            if (input.getCollectBO().equals("")
                    || input.getCollectBO() == null) {
                verifyErrorCode = -2;
                input.errorMessage.append("verify() getCollectBO() return null!");
                break;
            }
            // NO, in any case, is the only mode exempt from the IP check. Example: loginMode ""
            // with sessionSO set and no ipAddress or IP_ADDR gives getIpAddress "", and "" is not
            // NO, so the result is -3.
            if ((input.getIpAddress().equals("") || input.getIpAddress() == null)
                    && !loginMode.equalsIgnoreCase("NO")) {
                verifyErrorCode = -3;
                input.errorMessage
                        .append("verify() getIpAddress() return null!");
                break;
            }

            verifyErrorCode = 0;
        } while (false);

        input.errorCode = verifyErrorCode;

        // errorCode is stored on success and failure alike; valid turns true only when every check
        // passed.
        if (input.errorCode != 0) {
            input.valid = false;
            return input.errorCode;
        }
        input.valid = true;
        return 0;
    }

    public boolean isValid() {
        return this.valid;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Returns the stored table itself, so a caller's changes to it show up in every getter.
     */
    public Hashtable getInputParameter() {
        if (this.params == null) {
            return null;
        }
        return this.params;
    }

    /**
     * pollInterval is preferred and POLLING_INVL used only when it is absent, not when it is
     * empty. A missing key or text Long.parseLong rejects yields 0: "300" gives 300, "5m" gives 0.
     */
    public long getPollInterval() {
        String pollInvl = "pollInterval";
        if (this.params.get("pollInterval") == null) {
            pollInvl = "POLLING_INVL";
        }
        String s = (String) this.getParamValue(pollInvl);
        long pollInterval = 0L;
        try {
            pollInterval = Long.parseLong(s);
        } catch (Exception ex) {
        }
        return pollInterval;
    }

    /**
     * Feeds every mode-dependent branch of validation and getIpAddress; it returns "" instead of
     * null, so callers can call equals on it directly.
     */
    public String getLoginMode() {
        String loginMode = "loginMode";
        if (this.params.get("loginMode") == null) {
            loginMode = "LOGIN_MODE";
        }
        String ret = (String) this.getParamValue(loginMode);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public String getCollectBO() {
        String collectBO = (String) this.params.get("collectBO");
        if (collectBO == null) {
            collectBO = "";
        }
        return collectBO;
    }

    public String getCollectSO() {
        String collectSO = (String) this.params.get("collectSO");
        if (collectSO == null) {
            collectSO = "";
        }
        return collectSO;
    }

    public String getSessionSO() {
        String sessionSO = (String) this.params.get("sessionSO");
        if (sessionSO == null) {
            sessionSO = "";
        }
        return sessionSO;
    }

    public String getOriginalTaskInfo() {
        String originalTaskInfo = (String) this.params
                .get("originalTaskInfo");
        if (originalTaskInfo == null) {
            originalTaskInfo = "";
        }
        return originalTaskInfo;
    }

    /**
     * Returns what copyHashtable makes of the nested originalTaskInfoMap entry rather than the
     * stored table itself.
     */
    public Hashtable getOriginalTaskMap() {
        Hashtable hsTmp = (Hashtable) this.params.get("originalTaskInfoMap");
        Hashtable originalTaskInfoMap = NmaCollectorCommonFun
                .copyHashtable(hsTmp);
        return originalTaskInfoMap;
    }

    /**
     * Only the exact spellings JDBC and jdbc take the database path, which reads dbIpAddress from
     * the optionParams table; that table must then be present, since it is cast and queried
     * without a check. A blank dbIpAddress falls through to ipAddress or IP_ADDR.
     */
    public String getIpAddress() {
        if (this.getLoginMode().equals("JDBC")
                || this.getLoginMode().equals("jdbc")) {
            String dbIpAddress = (String) ((Hashtable) this.params
                    .get("optionParams")).get("dbIpAddress");
            if (dbIpAddress != null && !dbIpAddress.equals("")) {
                return dbIpAddress;
            }
        }
        String ipAddress = "ipAddress";
        if (this.params.get("ipAddress") == null) {
            ipAddress = "IP_ADDR";
        }
        String ret = (String) this.getParamValue(ipAddress);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public String getSnmpVersion() {
        String snmpVersion = "snmpVersion";
        if (this.params.get("snmpVersion") == null) {
            snmpVersion = "SNMP_VER";
        }
        String ret = (String) this.getParamValue(snmpVersion);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public String getSnmpCommunity() {
        String snmpCommunity = "snmpCommunity";
        if (this.params.get("snmpCommunity") == null) {
            snmpCommunity = "SNMP_COMM";
        }
        String ret = (String) this.getParamValue(snmpCommunity);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    /**
     * SNMP_PORT is consulted only when snmpPort is absent; null or non-numeric text makes parseInt
     * throw, leaving 0. Telnet and SSH ports follow the same rule.
     */
    public int getSnmpPort() {
        String tmp = "snmpPort";
        if (this.params.get("snmpPort") == null) {
            tmp = "SNMP_PORT";
        }
        String s = (String) this.getParamValue(tmp);
        int port = 0;
        try {
            port = Integer.parseInt(s);
        } catch (Exception ex) {

        }
        return port;
    }

    /**
     * Telnet and SSH credentials share the fallback keys USER_NAME and PASSWORD, so one upper-case
     * entry serves whichever of the two modes is set.
     */
    public String getTelnetUsername() {
        String telnetUsername = "telnetUsername";
        if (this.params.get("telnetUsername") == null) {
            telnetUsername = "USER_NAME";
        }
        String ret = (String) this.getParamValue(telnetUsername);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public String getTelnetPassword() {
        String telnetPassword = "telnetPassword";
        if (this.params.get("telnetPassword") == null) {
            telnetPassword = "PASSWORD";
        }
        String ret = (String) this.getParamValue(telnetPassword);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public int getTelnetPort() {
        String tmp = "telnetPort";
        if (this.params.get("telnetPort") == null) {
            tmp = "TELNET_PORT";
        }
        String s = (String) this.getParamValue(tmp);
        int port = 0;
        try {
            port = Integer.parseInt(s);
        } catch (Exception ex) {

        }
        return port;
    }

    /**
     * No validation check reads this; Telnet validation requires only the password and command
     * prompts, while SSH also requires its login prompt.
     */
    public String getTelnetLoginPrompt() {
        String telnetPassPrompt = "telnetLoginPrompt";
        if (this.params.get("telnetLoginPrompt") == null) {
            telnetPassPrompt = "TELNET_LOGIN_PRMT";
        }
        String ret = (String) this.getParamValue(telnetPassPrompt);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public String getTelnetPassPrompt() {
        String telnetPassPrompt = "telnetPassPrompt";
        if (this.params.get("telnetPassPrompt") == null) {
            telnetPassPrompt = "TELNET_PASSWD_PRMT";
        }
        String ret = (String) this.getParamValue(telnetPassPrompt);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public String getTelnetCmdPrompt() {
        String telnetCmdPrompt = "telnetCmdPrompt";
        if (this.params.get("telnetCmdPrompt") == null) {
            telnetCmdPrompt = "TELNET_CMD_PRMT";
        }
        String ret = (String) this.getParamValue(telnetCmdPrompt);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public String getSshUsername() {
        String sshUsername = "sshUsername";
        if (this.params.get("sshUsername") == null) {
            sshUsername = "USER_NAME";
        }
        String ret = (String) this.getParamValue(sshUsername);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public String getSshPassword() {
        String sshPassword = "sshPassword";
        if (this.params.get("sshPassword") == null) {
            sshPassword = "PASSWORD";
        }
        String ret = (String) this.getParamValue(sshPassword);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public int getSshPort() {
        String tmp = "sshPort";
        if (this.params.get("sshPort") == null) {
            tmp = "SSH_PORT";
        }
        String s = (String) this.getParamValue(tmp);
        int port = 0;
        try {
            port = Integer.parseInt(s);
        } catch (Exception ex) {

        }
        return port;
    }

    public String getSshLoginPrompt() {
        String sshLoginPrompt = "sshLoginPrompt";
        if (this.params.get("sshLoginPrompt") == null) {
            sshLoginPrompt = "SSH_LOGIN_PRMT";
        }
        String ret = (String) this.getParamValue(sshLoginPrompt);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public String getSshPassPrompt() {
        String sshPassPrompt = "sshPassPrompt";
        if (this.params.get("sshPassPrompt") == null) {
            sshPassPrompt = "SSH_PASSWD_PRMT";
        }
        String ret = (String) this.getParamValue(sshPassPrompt);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public String getSshCmdPrompt() {
        String sshCmdPrompt = "sshCmdPrompt";
        if (this.params.get("sshCmdPrompt") == null) {
            sshCmdPrompt = "SSH_CMD_PRMT";
        }
        String ret = (String) this.getParamValue(sshCmdPrompt);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    /**
     * WMI fields are read under their camelCase keys only, with no upper-case fallback.
     */
    public String getWmiProxyIP() {
        String wmiProxyIP = (String) this.params.get("wmiProxyIP");
        if (wmiProxyIP == null) {
            wmiProxyIP = "";
        }
        return wmiProxyIP;
    }

    public String getWmiUsername() {
        String wmiUsername = (String) this.params.get("wmiUsername");
        if (wmiUsername == null) {
            wmiUsername = "";
        }
        return wmiUsername;
    }

    public String getWmiPassword() {
        String wmiPassword = (String) this.params.get("wmiPassword");
        if (wmiPassword == null) {
            wmiPassword = "";
        }
        return wmiPassword;
    }

    /**
     * A missing or non-numeric wmiPort yields 0, which makes WMI validation fail with -4.
     */
    public int getWmiPort() {
        String s = (String) this.params.get("wmiPort");
        int port = 0;
        try {
            port = Integer.parseInt(s);
        } catch (Exception ex) {

        }
        return port;
    }

    public String getOsTypeErr() {
        String os = (String) this.params.get("osType");
        if (os == null) {
            os = "";
        }
        return os;
    }

    public String getDeviceTypErr() {
        String tmp = (String) this.params.get("deviceType");
        if (tmp == null) {
            tmp = "";
        }
        return tmp;
    }

    public String getDeviceSubTypeErr() {
        String tmp = (String) this.params.get("deviceSubType");
        if (tmp == null) {
            tmp = "";
        }
        return tmp;
    }

    /**
     * Returns null when collectSoSet is absent or is not a Hashtable, because the
     * ClassCastException is caught.
     */
    public Hashtable getCollectSoSet() {

        Hashtable hs = null;
        try {
            hs = (Hashtable) this.params.get("collectSoSet");
        } catch (Exception ex) {

        }
        return hs;
    }

    /**
     * Walks nested tables inside params by the given keys through NmaCollectorHashtablePath.
     */
    public Object getValueByPath(String... paths) {
        Object object = NmaCollectorHashtablePath.getValueByPath(params,
                paths);
        return object;
    }

    /**
     * Stores value in the nested tables of params along the given keys.
     */
    public void setValueByPath(Hashtable value, String... paths) {
        NmaCollectorHashtablePath.setValueByPath(params, value, paths);
    }

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public Date getNextCollectTime() {
        return nextCollectTime;
    }

    public void setNextCollectTime(Date nextCollectTime) {
        this.nextCollectTime = nextCollectTime;
    }

    /**
     * Dumps params, then valid, errorCode and nextCollectTime at millisecond precision on
     * CRLF-ended lines; configPath, jobStartTime and collectCount are left out. Any exception is
     * printed and its text returned in place of the dump.
     */
    public String toTxt() {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(NmaCollectorCommonFun.toStringFromHashTable(this
                    .getInputParameter()));
            sb.append("\r\n(");
            sb.append("isValid=" + this.valid + "\r\n");
            sb.append("errorCode=" + this.errorCode + "\r\n");
            String nextCollectTimeStr = NmaCollectorCommonFun
                    .toStringFromDatePrecisionMs(this.nextCollectTime);
            sb.append("nextCollectTime=" + nextCollectTimeStr + "\r\n");
            return sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return ex.toString();
        }
    }

    /**
     * 数据库参数
     */

    public String getDbType() {
        // The database type has no optionParams fallback, unlike the other database getters below.
        String dbType = (String) this.params.get("dbType");
        if (dbType == null) {
            dbType = "";
        }
        return dbType;
    }

    /**
     * Top-level dbUsername wins; when it is null or empty the value comes from optionParams, and
     * only a null there becomes "". The assignment inside the condition runs only on that fallback
     * path, so optionParams must exist then. Example: dbUsername "" with optionParams holding
     * dbUsername "reader" returns "reader".
     */
    public String getDbUsername() {
        String dbUsername = (String) this.params.get("dbUsername");
        if (((dbUsername == null) || dbUsername.equals(""))
                && (dbUsername = (String) ((Hashtable) this.params
                        .get("optionParams")).get("dbUsername")) == null) {
            dbUsername = "";
        }
        return dbUsername;
    }

    public String getDbPassword() {
        String dbPassword = (String) this.params.get("dbPassword");
        if (((dbPassword == null) || dbPassword.equals(""))
                && (dbPassword = (String) ((Hashtable) this.params
                        .get("optionParams")).get("dbPassword")) == null) {
            dbPassword = "";
        }
        return dbPassword;
    }

    /**
     * The port stays a String here, unlike the int port getters, and follows the same optionParams
     * fallback as the username.
     */
    public String getDbPort() {
        String dbPort = (String) this.params.get("dbPort");
        if (((dbPort == null) || dbPort.equals(""))
                && (dbPort = (String) ((Hashtable) this.params
                        .get("optionParams")).get("dbPort")) == null) {
            dbPort = "";
        }
        return dbPort;
    }

    public String getDbInstance() {
        String dbInstance = (String) this.params.get("dbInstance");
        if (((dbInstance == null) || dbInstance.equals(""))
                && (dbInstance = (String) ((Hashtable) this.params
                        .get("optionParams")).get("dbInstance")) == null) {
            dbInstance = "";
        }
        return dbInstance;
    }

    /**
     * Returns null when optionParams is absent or not a Hashtable; getIpAddress and the database
     * getters instead cast it without this guard.
     */
    public Hashtable getOptionParams() {
        Hashtable hs = null;
        try {
            hs = (Hashtable) this.params.get("optionParams");
        } catch (Exception ex) {

        }
        return hs;
    }

    /**
     * All failure messages appended so far, joined with no separator added.
     */
    public String getErrorDescription() {
        return this.errorMessage.toString();
    }

    public String getJmxServiceUrl() {
        String jmxServiceUrl = (String) this.params.get("jmxServiceUrl");
        if (jmxServiceUrl == null) {
            jmxServiceUrl = "";
        }
        return jmxServiceUrl;
    }

    public String getJmxConnProtocol() {
        String jmxConnProtocol = (String) this.params.get("jmxConnProtocol");
        if (jmxConnProtocol == null) {
            jmxConnProtocol = "";
        }
        return jmxConnProtocol;
    }

    /**
     * Unlike the SNMP, Telnet, SSH and WMI ports, jmxPort and sockPort go through
     * NmaCollectorCommonFun.toIntFromObject, so that helper decides how missing or non-numeric
     * values convert.
     */
    public int getJmxPort() {
        int port = NmaCollectorCommonFun
                .toIntFromObject(this.params.get("jmxPort"));
        return port;
    }

    public String getJmxUrlPath() {
        String jmxUrlPath = (String) this.params.get("jmxUrlPath");
        if (jmxUrlPath == null) {
            jmxUrlPath = "";
        }
        return jmxUrlPath;
    }

    public String getJmxDOClassName() {
        String jmxDOClassName = (String) this.params.get("jmxDOClassName");
        if (jmxDOClassName == null) {
            jmxDOClassName = "";
        }
        return jmxDOClassName;
    }

    public String getJmxUsername() {
        String jmxUsername = (String) this.params.get("jmxUsername");
        if (jmxUsername == null) {
            jmxUsername = "";
        }
        return jmxUsername;
    }

    public String getJmxPassword() {
        String jmxPassword = (String) this.params.get("jmxPassword");
        if (jmxPassword == null) {
            jmxPassword = "";
        }
        return jmxPassword;
    }

    /**
     * The timeout is returned as raw text; nothing here parses it.
     */
    public String getJmxTimeout() {
        String jmxTimeout = (String) this.params.get("jmxTimeout");
        if (jmxTimeout == null) {
            jmxTimeout = "";
        }
        return jmxTimeout;
    }

    public int getSockPort() {
        int sockPort = NmaCollectorCommonFun.toIntFromObject(this.params
                .get("sockPort"));
        return sockPort;
    }

    public String getSockRegisterString() {
        String sockRegisterString = (String) this.params
                .get("sockRegisterString");
        if (sockRegisterString == null) {
            sockRegisterString = "";
        }
        return sockRegisterString;
    }

    public String getSockRegisterOkString() {
        String sockRegisterOkString = (String) this.params
                .get("sockRegisterOkString");
        if (sockRegisterOkString == null) {
            sockRegisterOkString = "";
        }
        return sockRegisterOkString;
    }

    public String getSockOnMsgJavaBean() {
        String sockOnMsgJavaBean = (String) this.params
                .get("sockOnMsgJavaBean");
        if (sockOnMsgJavaBean == null) {
            sockOnMsgJavaBean = "";
        }
        return sockOnMsgJavaBean;
    }

    public String getExtSessionParam() {
        String extSessionParam = (String) this.params.get("extSessionParam");
        if (extSessionParam == null) {
            extSessionParam = "";
        }
        return extSessionParam;
    }

    public String getSoapUrl() {
        String soapUrl = (String) this.params.get("soapUrl");
        if (soapUrl == null) {
            soapUrl = "";
        }
        return soapUrl;
    }

    public String getSoapUserName() {
        String soapUserName = (String) this.params.get("soapUserName");
        if (soapUserName == null) {
            soapUserName = "";
        }
        return soapUserName;
    }

    public String getSoapPassword() {
        String soapPassword = (String) this.params.get("soapPassword");
        if (soapPassword == null) {
            soapPassword = "";
        }
        return soapPassword;
    }

    public String getSoapServiceName() {
        String soapServiceName = (String) this.params.get("soapServiceName");
        if (soapServiceName == null) {
            soapServiceName = "";
        }
        return soapServiceName;
    }

    public String getSoapPortName() {
        String soapPortName = (String) this.params.get("soapPortName");
        if (soapPortName == null) {
            soapPortName = "";
        }
        return soapPortName;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public Date getJobStartTime() {
        return jobStartTime;
    }

    public void setJobStartTime(Date jobStartTime) {
        this.jobStartTime = jobStartTime;
    }

    /**
     * Same result as params.get; the getters above first pick between the camelCase and upper-case
     * key, then call this.
     */
    private Object getParamValue(String paramName) {
        if (this.params.get(paramName) != null) {
            return this.params.get(paramName);
        } else {
            return null;
        }
    }
}
