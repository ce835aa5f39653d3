package bmail.classes;

/**
 * Plain settings holder with no validation. Unset strings stay null and unset ports stay 0.
 */
public class MailSettings {
    /**
     * Sender address, kept separate from any server login name.
     */
    private String userEmailAddress;
    
    // settings for sending message
    private String SMTPServerName;
    /**
     * Outgoing server fields are independent of the incoming ones, so each side needs its own
     * username and password.
     */
    private int SMTPServerPort; 
    private String SMTPServerUsername;
    private String SMTPServerPassword;
    
    // settings for receiving message
    private String incomingServerUsername;
    /**
     * Passwords are held as given, in plain String form.
     */
    private String incomingServerPassword;
    private String incomingServerName;
    /**
     * Free text with no check here. Message headers and error codes cover POP3 and IMAP.
     */
    private String incomingServerMailProtocol;
    private int incomingServerPort;
    /**
     * Kept alongside incomingServerPort, so which one is used depends on the caller.
     */
    private int incomingSecureServerPort;
    
    /**
     * @return the SMTPServerName
     */
    public String getSMTPServerName() {
        return SMTPServerName;
    }

    /**
     * @param SMTPServerName the SMTPServerName to set
     */
    public void setSMTPServerName(String SMTPServerName) {
        this.SMTPServerName = SMTPServerName;
    }

    /**
     * @return the SMTPServerPassword
     */
    public String getSMTPServerPassword() {
        return SMTPServerPassword;
    }

    /**
     * @param SMTPServerPassword the SMTPServerPassword to set
     */
    public void setSMTPServerPassword(String SMTPServerPassword) {
        this.SMTPServerPassword = SMTPServerPassword;
    }

    /**
     * @return the SMTPServerPort
     */
    public int getSMTPServerPort() {
        return SMTPServerPort;
    }

    /**
     * @param SMTPServerPort the SMTPServerPort to set
     */
    public void setSMTPServerPort(int SMTPServerPort) {
        this.SMTPServerPort = SMTPServerPort;
    }

    /**
     * @return the SMTPServerUsername
     */
    public String getSMTPServerUsername() {
        return SMTPServerUsername;
    }

    /**
     * @param SMTPServerUsername the SMTPServerUsername to set
     */
    public void setSMTPServerUsername(String SMTPServerUsername) {
        this.SMTPServerUsername = SMTPServerUsername;
    }

    /**
     * @return the incomingServerMailProtocol
     */
    public String getIncomingServerMailProtocol() {
        return incomingServerMailProtocol;
    }

    /**
     * @param incomingServerMailProtocol the incomingServerMailProtocol to set
     */
    public void setIncomingServerMailProtocol(String incomingServerMailProtocol) {
        this.incomingServerMailProtocol = incomingServerMailProtocol;
    }

    /**
     * @param userEmailAddress the userEmailAddress to set
     */
    public void setUserEmailAddress(String userEmailAddress) {
        this.userEmailAddress = userEmailAddress;
    }

    /**
     * @param incomingServerUsername the incomingServerUsername to set
     */
    public void setIncomingServerUsername(String incomingServerUsername) {
        this.incomingServerUsername = incomingServerUsername;
    }

    /**
     * @param incomingServerPassword the incomingServerPassword to set
     */
    public void setIncomingServerPassword(String incomingServerPassword) {
        this.incomingServerPassword = incomingServerPassword;
    }

    /**
     * @param incomingServerName the incomingServerName to set
     */
    public void setIncomingServerName(String incomingServerName) {
        this.incomingServerName = incomingServerName;
    }

    /**
     * @return the incomingServerName
     */
    public String getIncomingServerName() {
        return incomingServerName;
    }

    /**
     * @return the incomingServerPassword
     */
    public String getIncomingServerPassword() {
        return incomingServerPassword;
    }

    /**
     * @return the incomingServerUsername
     */
    public String getIncomingServerUsername() {
        return incomingServerUsername;
    }

    /**
     * @return the userEmailAddress
     */
    public String getUserEmailAddress() {
        return userEmailAddress;
    }
    /**
     * @return the incomingServerPort
     */
    public int getIncomingServerPort() {
        return incomingServerPort;
    }

    /**
     * @return the incomingSecureServerPort
     */
    public int getIncomingSecureServerPort() {
        return incomingSecureServerPort;
    }

    /**
     * @param incomingServerPort the incomingServerPort to set
     */
    public void setIncomingServerPort(int incomingServerPort) {
        this.incomingServerPort = incomingServerPort;
    }

    /**
     * @param incomingSecureServerPort the incomingSecureServerPort to set
     */
    public void setIncomingSecureServerPort(int incomingSecureServerPort) {
        this.incomingSecureServerPort = incomingSecureServerPort;
    }


}
