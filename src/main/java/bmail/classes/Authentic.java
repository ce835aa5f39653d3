/*
 * Builds one PasswordAuthentication from the given user name and password and returns that same
 * object whenever JavaMail asks for credentials.
 */
package bmail.classes;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class Authentic extends Authenticator{
    private PasswordAuthentication authentication;
    
    public Authentic(String username,String password){
        authentication = new PasswordAuthentication(username,password);
    }
    public PasswordAuthentication getPasswordAuthentication(){
        return authentication;
    }
}
