/*
 * Builds the binding request stanza as a hand-written iq element of type set. The applicant goes
 * into from, the target into to and the request reason, held in nick, into the id attribute, each
 * escaped with StringUtils.escapeForXML.
 */
package com.fenvalix.lib.xmpp.binding;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**            
 * 类名称：BindingIQ           
 * 类描述： 关系申请      
 */
public class BindingIQ extends IQ {

	public static final String NAMESPACE = "kbkj:im:binding";
	private String to;
	private String username;
	// 申请理由
	private String nick;

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String getTo() {
		return to;
	}

	@Override
	public void setTo(String to) {
		this.to = to;
	}

	@Override
	public String toXML() {
		// Returns the whole element text from getChildElementXML, so the parent class's iq wrapper
		// is never added around it.
		return getChildElementXML();
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		// <iq type='set' from='申请人' to='被申请人' id='申请理由'>
		buf.append("<iq type=\"set\" from=\"").append(StringUtils.escapeForXML(username))
				.append("\" to=\"").append(StringUtils.escapeForXML(to)).append("\" id=\"" + StringUtils.escapeForXML(nick) + "\">")
				.append(" <query xmlns=\"").append(NAMESPACE).append("\">")
				.append("</query> </iq>");
		return buf.toString();
	}
}
