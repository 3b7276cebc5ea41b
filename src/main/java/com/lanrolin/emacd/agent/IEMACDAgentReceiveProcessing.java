package com.lanrolin.emacd.agent;

/** 
 * <p>功能描述:该接口供emailACDAgent回调使用，
 * 用于业务处理，对收到的邮件进行处理。</p>
 * @Title: IEMACDAgentReceiveProcessing.java
 */
public interface IEMACDAgentReceiveProcessing {
	/**
	 * 方法描述:回调方法。 
	 * @param emailInf emailInf[0]：系统ID
     * emailInf[1]：项目ID
     * emailInf[2]：邮件序列号， 格式为：
     * coll0-<applicationId>.<itemId>-<采集器IP>-<采集器PID>-<采集器Thread-ID>-<序列号>
     * emailInf[3]  ：子文件夹，磁盘上存储该文件的目录，为 <applicationId>.<itemId>
     * emailInf[4]  ：邮件服务器IP，目前为空
     * emailInf[5]  ：邮件服务器端口，目前为空
     * emailInf[6]  ：邮件服务帐号，目前为空
     * emailInf[7] ：邮件服务密码，目前为空
     * emailInf[8]：发件人
     * emailInf[9]：收件人
     * emailInf[10]  ：抄送
     * emailInf[11] ：暗送
     * emailInf[12]：标题
     * emailInf[13]  ：日期，格式为：yyyyMMddHHmmssfff
     * emailInf[14]  ：正文格式，FTP类型没有
     * emailInf[15] ：正文内容，FTP类型没有
     * emailInf[16]： 文件服务器IP，FTP用的，即转换成EMail的FTP服务器
     * emailInf[17]： 附件，附件文件的路径
     * emailInf[18]： 阅读器，目前为POP3
     * emailInf[19]： 处理标记，额外增加，用于保存日志
	 * @return int 失败返回负，正常返回0
	 */
	public int dealEMail(String[] emailInf);
}
