package com.quabetia.vpad;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class SimpleMailSender {

    public boolean sendTextMail(MailSenderInfo mailInfo) {
    	
        MyAuthenticator authenticator = null;
        Properties pro = mailInfo.getProperties();
        if (mailInfo.isValidate()) {
            authenticator = new MyAuthenticator(mailInfo.getUserName(), mailInfo.getPassword());
        }
        // Create the mail session from the properties and the authenticator
        Session sendMailSession = Session.getInstance(pro,authenticator);
        try {
            // Create a new message in this session
            Message mailMessage = new MimeMessage(sendMailSession);
            // Create mail sender address
            Address from = new InternetAddress(mailInfo.getFromAddress());
            // Message mailer settings
            mailMessage.setFrom(from);
            // Create mail recipient address
            Address to = new InternetAddress(mailInfo.getToAddress());
            // Message recipient settings
            mailMessage.setRecipient(Message.RecipientType.TO, to);
            // Set the subject
            mailMessage.setSubject(mailInfo.getSubject());
            // Message sending time settings
            mailMessage.setSentDate(new Date());
            // Message Content
            Multipart mainPart = new MimeMultipart();
            // Create a Multipart to put TEXT and attachments in
            BodyPart bp = new MimeBodyPart();
            bp.setText(mailInfo.getContent());
            mainPart.addBodyPart(bp);
            
            // add attachments to Message
            if(mailInfo.getAttachFiles()!=null){
            for (File f : mailInfo.getAttachFiles()) {
                MimeBodyPart mbp = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(f);
                mbp.setDataHandler(new DataHandler(fds));
                mbp.setFileName(MimeUtility.encodeText(getLastName(f.getName()),"utf-8",null));
                mainPart.addBodyPart(mbp);
            }
            }
            // Put the Multipart into the message
            mailMessage.setContent(mainPart);
            // Send the message
            Transport.send(mailMessage);
            return true;
        } catch (MessagingException ex) {
            ex.printStackTrace();
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return false;
    }

    // Send HTML format mail 
    public static boolean sendHtmlMail(MailSenderInfo mailInfo){
        
        MyAuthenticator authenticator = null;
        Properties pro = mailInfo.getProperties();
        
        if (mailInfo.isValidate()) {
            authenticator = new MyAuthenticator(mailInfo.getUserName(), mailInfo.getPassword());
        }
        // Create the mail session from the properties and the authenticator
        Session sendMailSession = Session.getInstance(pro,authenticator);
        try {
            // Create a new message in this session
            Message mailMessage = new MimeMessage(sendMailSession);
            // Create mail sender address
            Address from = new InternetAddress(mailInfo.getFromAddress());
            // Message mailer settings
            mailMessage.setFrom(from);
            // Create mail recipient address
            Address to = new InternetAddress(mailInfo.getToAddress());
            mailMessage.setRecipient(Message.RecipientType.TO,to);
            // Set the subject
            mailMessage.setSubject(mailInfo.getSubject());
            // Message sending time settings
            mailMessage.setSentDate(new Date());
            // Multipart to hold the HTML content
            Multipart mainPart = new MimeMultipart();
            // Create a HTML mail
            BodyPart html = new MimeBodyPart();
            html.setContent(mailInfo.getContent(), "text/html; charset=utf-8");
            mainPart.addBodyPart(html);
            // Put the Multipart into the message
            mailMessage.setContent(mainPart);
            // Send the message
            Transport.send(mailMessage);
            return true;
        } catch (MessagingException ex) {
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * Remove the path from an attachment name.
     */
    private static String getLastName(String filepath){
		int index=filepath.lastIndexOf("\\");
		if(index>-1){
			filepath=filepath.substring(index+1);
		}
		index=filepath.lastIndexOf("/");
		if(index>-1){
			filepath=filepath.substring(index+1);
		}
		return filepath;
	}
    
}
