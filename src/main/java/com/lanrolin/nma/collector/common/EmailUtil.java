/*
 * Builds and sends one MIME e-mail over SMTP using JavaMail. The two-argument constructor writes
 * host, port and auth settings into the properties, then creates a message with an empty
 * multipart. The setters add subject, sender, To/Cc/Bcc lists, HTML or plain-text parts and
 * attachments, and each returns false instead of throwing. sendout attaches the multipart,
 * connects with the stored credentials and sends once for each recipient kind that was set.
 * sendMail chains these steps and maps each failure to a distinct code.
 */
package com.lanrolin.nma.collector.common;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailUtil {
    /**
     * 用户名
     */
    private String userName;
    /**
     * 用户密码
     */
    private String password;
    /**
     * 邮件信息对象
     */
    private MimeMessage message;
    /**
     * 邮件会话对象
     */
    private Session session;
    /**
     * 系统属性
     */
    private Properties properties;
    /**
     * MIME邮件对象
     */
    private Multipart content;
    /**
     * Authenticator对象
     */
    private Authenticator authenticator;
    
    /**
     * These flags are set only by setTo, setCC and setBCC after a successful parse. sendout makes
     * one sendMessage call per true flag, each to that list alone.
     */
    private boolean hasRecipientTo					= false;
    private boolean hasRecipientCc					= false;
    private boolean hasRecipientBcc					= false;
    protected NmaLog4jProxy log						= new NmaLog4jProxy(getClass().getName());
    
    public EmailUtil() {
    }
    
    /**
     * 设置SMTP服务器并创建MIME邮件对象
     * @param smtpHost SMTP服务器
     * @param smtpPort SMTP端口，大于0时才设置
     */
    public EmailUtil(String smtpHost, int smtpPort) {
    	setSmtpHost(smtpHost, smtpPort);
    	createMimeMessage();
    }

    /**
     * 设置SMTP服务器,设置系统属性
     * @param hostName SMTP服务器
     */
    public void setSmtpHost(String hostName, int smtpPort) {
    	// Unless already set, properties is the JVM-wide System.getProperties() object, so the
    	// host, port and auth values written here are visible to the whole process.
    	if(properties == null)
    		properties							= System.getProperties();
    	properties.put("mail.smtp.host", hostName);
		if (smtpPort > 0) {      
			properties.put("mail.smtp.port", "" + smtpPort);      
		}          
    	// The authenticator reads userName and password only when it is asked, so setNamePass may
    	// run later, as it does in sendMail.
    	authenticator							= new Email_Autherticator();
		properties.put("mail.smtp.auth", "true");
    }

    /**
     * 创建MIME邮件对象
     * @return
     */
    public boolean createMimeMessage() {
    	try{
    		try {
        		// setSmtpHost must run first so properties is set. getDefaultInstance returns a
        		// shared session that is created from the first caller's properties. sendout
        		// builds its own session anyway.
        		session							= Session.getDefaultInstance(properties, null);
			} catch (Exception e) {
				log.error("获取邮件会话对象时发生错误！Exception:"+e.toString());
				return false;
			}

	        //创建MIME邮件对象
        	message								= new MimeMessage(session);
        	// The body and attachment setters append to content in call order. content joins the
        	// message only in sendout.
        	content							= new MimeMultipart();
        	return true;
    	} catch (Exception e) {
    		log.error("创建MIME邮件对象失败！Exception:"+e.toString());
    		return false;
    	}
    }

    /**
     * 设置SMTP是否需要验证
     * @param need
     */
    public void setNeedAuth(boolean need) {
    	if(properties == null)
    		properties							= System.getProperties();
    	if(need)
    		properties.put("mail.smtp.auth","true");
    	else
    		properties.put("mail.smtp.auth","false");
    }

    /**
     * 设置用户名和密码
     * @param name
     * @param pass
     */
    public void setNamePass(String name,String pass) {
    	userName								= name;
    	password								= pass;
    }	
	
    /**
     * 	邮件主题
     * @param mailSubject
     * @return
     */
  		public boolean setSubject(String mailSubject) {
   		try{
   			// With the no-argument constructor and no createMimeMessage call, message is null, so
   			// this setter and the others return false through their catch.
   			message.setSubject(mailSubject);
   			return true;
 			} catch (Exception e) {
   			log.error("设置邮件主题发生错误！Exception:"+e.toString());
   			return false;
 			}
  		}
	
    /**
     * 设置邮件正文
     * @param text
     */
		public boolean setBody(String text) {
			try{
       		BodyPart bodyPart=new MimeBodyPart();
       		// This adds an HTML part with the GB2312 charset, while setText adds a plain-text
       		// part. Calling both yields two separate parts.
       		bodyPart.setContent(text,"text/html;charset=GB2312");
       		content.addBodyPart(bodyPart);
       		return true;
     		} catch (Exception e) {
       		log.error("设置邮件正文时发生错误！Exception:"+e.toString());
       		return false;
     		}
		} 
		
		public boolean setText(String text) {
			try{
     		BodyPart bodyPart								= new MimeBodyPart();
     		bodyPart.setText(text);
     		content.addBodyPart(bodyPart);
     		return true;
     	} catch (Exception e) {
     		log.error("设置邮件正文时发生错误！Exception:"+e.toString());
     		return false;
     	}
    } 

    /**
     * 增加邮件附件
     * @param filename 附件文件列表，文件名中间以“;”分割
     * @return true 成功，否则失败
     */
    public boolean addFileAffix(String filename) {
    	try{
    		// Each ';'-separated name becomes its own part. For example, "a.txt;d/c.log" adds two
    		// attachments named a.txt and c.log, because getName keeps only the last path segment.
    		// A failure partway leaves the earlier parts already added.
    		String[] filenames							= filename.split(";");
    		for(int i = 0; i < filenames.length; i++) {
    			//设置要发送附件的文件路径
    			BodyPart messageBodyPart				= new MimeBodyPart();
    			FileDataSource fileDataSource=new FileDataSource(filenames[i]);
    			messageBodyPart.setDataHandler(new DataHandler(fileDataSource));

    			messageBodyPart.setFileName(fileDataSource.getName());
    			//将上面“节点”添加到邮件正文中去。
    			content.addBodyPart(messageBodyPart);
    		}
    		return true;
    	} catch (Exception e) {
    		log.error("增加邮件附件："+filename+"发生错误！Exception:"+e.toString());
    		return false;
    	}
    }

    /**
     * 设置邮件信息的发送者
     * @param from 邮件的发送者
     * @return true 成功，否则失败
     */
		public boolean setFrom(String from) {
			try{
   			message.setFrom(new InternetAddress(from));
   			return true;
 			} catch (Exception e) {
   			return false;
 			}
		}	
    /**
     * 设置邮件信息的发送主送
     * @param receiver 邮件的发送地址
     * @return true 成功，否则失败
     */
    public boolean setTo(String receiver) {
    	//如果接收者地址为空，则返回
    	if(receiver == null)
    		return false;

    	try {
    		//如果分号存在，则把分号替换成逗号（标准分割符:逗号","）
    		if(receiver.indexOf(";") > 0) {
    			receiver = receiver.replaceAll(";",",");
    		}

    		message.setRecipients(Message.RecipientType.TO,
    				InternetAddress.parse(receiver));
    		// A parse error skips this line, so the flag and any earlier list stay as they were.
    		hasRecipientTo							= true;
    		return true;

    	} catch (Exception e) {
    		return false;
    	}
    }

    /**
     * 设置邮件信息的发送抄送
     * @param receiver 邮件的发送地址
     * @return true 成功，否则失败
     */
    public boolean setCC(String receiver) {
    	//如果接收者地址为空，则返回
    	if(receiver == null)
    		return false;

    	try {
    		//如果分号存在，则把分号替换成逗号（标准分割符:逗号","）
    		if(receiver.indexOf(";") > 0) {
    			receiver = receiver.replaceAll(";",",");
    		}

    		message.setRecipients(Message.RecipientType.CC,
    				InternetAddress.parse(receiver));
    		hasRecipientCc							= true;
    		return true;
    	}
    	catch (Exception e) {
    		return false;
    	}
    }
    
    /**
     * 设置邮件信息的发送密送
     * @param receiver 邮件的发送地址
     * @return true 成功，否则失败
     */
    public boolean setBCC(String receiver) {
    	//如果接收者地址为空，则返回
    	if(receiver == null)
    		return false;

    	try {
    		//如果分号存在，则把分号替换成逗号（标准分割符:逗号","）
    		if(receiver.indexOf(";") > 0) {
    			receiver = receiver.replaceAll(";",",");
    		}

    		message.setRecipients(Message.RecipientType.BCC,
    				InternetAddress.parse(receiver));
    		hasRecipientBcc							= true;
    		return true;
    	}
    	catch (Exception e) {
    		return false;
    	}
    }

    /**
     * 抄送
     * @param recipients String 邮件的抄送列表,多个接收人时用,或;分隔。
     * @return true设置成功，false设置失败
     */
    public boolean setCopyTo(String recipients){
    	//如果接收者地址为空，则返回
    	if(recipients == null)
    		return false;
 
    	try{
    		if(recipients.indexOf(";")>0){
    			recipients= recipients.replaceAll(";",",");
    		}

    		// This sets the Cc list but leaves hasRecipientCc unchanged. sendout sends to Cc only
    		// when that flag is true.
    		message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(recipients));
    		return true;
    	}
    	catch(Exception e){
    		return false;
    	}
    }

    /**
     * 发送邮件
     * @return int，0为成功；负数为错误代码（-1.创建连接失败，-2.主送发送失败，-3.抄送发送失败，-4.密送发送失败，-5.未设置SMTP服务器）
     */
    public int sendout() {
    	Transport transport;
    	try {
    		// A missing or empty host returns -5 before anything is sent. If properties was never
    		// set, the resulting exception lands in the catch and gives -1.
    		if (properties.get("mail.smtp.host") == null || properties.get("mail.smtp.host").equals("")) {
    			log.error("邮件发送失败！no mail.smtp.host!");
    			return -5;
    		}
    		// The multipart is attached only here, so body and attachment setters must run before
    		// sendout. saveChanges then updates the headers to match.
    		message.setContent(content);
    		message.saveChanges();
    		// Unlike createMimeMessage, this creates a fresh session that carries the
    		// authenticator.
    		Session mailSession     = Session.getInstance(properties, authenticator);
    		transport=mailSession.getTransport("smtp");
    		transport.connect((String)properties.get("mail.smtp.host"), userName, password);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		log.error("邮件发送失败！Exception:"+e.toString());
    		return -1;
    	}
    	try {
    		// The sends run in the order To, Cc, Bcc. The first failure returns its code (-2, -3
    		// or -4) and skips any later sends.
    		if(hasRecipientTo)
    			transport.sendMessage(message, message.getRecipients(Message.RecipientType.TO));
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		log.error("邮件发送失败！Exception:"+e.toString());
    		return -2;
    	}
    	try {
    		if(hasRecipientCc)
    			transport.sendMessage(message, message.getRecipients(Message.RecipientType.CC));
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		log.error("邮件发送失败！Exception:"+e.toString());
    		return -3;
    	}
    	try {
    		if(hasRecipientBcc)
    			transport.sendMessage(message, message.getRecipients(Message.RecipientType.BCC));
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		log.error("邮件发送失败！Exception:"+e.toString());
    		return -4;
    	}
    	try {
    		// A close failure is only printed, and 0 is still returned.
    		transport.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return 0;
    }

    /**
     * 定义Authenticator对象，提供认证所需要的用户名和密码。
     */
    public class Email_Autherticator extends Authenticator {

        public Email_Autherticator() {
            super();
        }

        public PasswordAuthentication getPasswordAuthentication() {
        	// This reads the outer instance's fields at call time, so it uses whatever credentials
        	// were set before sending.
        	return new PasswordAuthentication(userName , password);
        }
    }

	public static int sendMail(String smtpHost, int smtpPort, String userName, String passWord,
			String from, String to, String cc, String bcc, String subject, String body, String text,
			String fileAffix) {
		EmailUtil themail							= new EmailUtil(smtpHost, smtpPort);
		themail.setNeedAuth(true);
		// The setup steps fail with codes -1 to -8, checked in this order, and any failure stops
		// before sending.
		if(!themail.setSubject(subject))							return -1;
		if(!themail.setFrom(from))									return -2;
		// Each optional field is skipped when it is null, empty or the literal text "null".
		if(to!=null&&!to.equals("")&&!to.equals("null")){
			if(!themail.setTo(to))									return -3;
		}
		if(cc!=null&&!cc.equals("")&&!cc.equals("null")){
			if(!themail.setCC(cc))									return -4;
		}
		if(bcc!=null&&!bcc.equals("")&&!bcc.equals("null")){
			if(!themail.setBCC(bcc))								return -5;
		}
		if(body!=null&&!body.equals("")&&!body.equals("null")){
			if(!themail.setBody(body))								return -6;
		}
		if(text!=null&&!text.equals("")&&!text.equals("null")){
			if(!themail.setText(text))								return -7;
		}
		if(fileAffix!=null&&!fileAffix.equals("")&&!fileAffix.equals("null")){
			if(!themail.addFileAffix(fileAffix))					return -8;
		}
		themail.setNamePass(userName, passWord);

		int sended								= themail.sendout();
		if (sended>=0) {
			return sended;
		} else if (sended==-1) {
			return -9;
		} else {
			return -sended;
		}
	}
}
