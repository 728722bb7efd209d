/*
 * Models a binding-success stanza as plain fields and writes the complete iq element by hand, so
 * sending it puts exactly that text on the wire. The applicant goes into from, the target into to
 * and the nick value into the id attribute, each passed through Smack's StringUtils.escapeForXML.
 * Only the query namespace sets it apart from BindingIQ.
 */
package com.fenvalix.lib.xmpp.binding;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**            
 * 类名称：BindingAgreeIQ           
 * 类描述：绑定申请事件IQ      
 */
public class BindingAgreeIQ extends IQ{

	public static final String NAMESPACE = "kbkj:im:binding:success";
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
		// Overriding toXML skips the parent's own iq wrapper, because getChildElementXML already
		// writes the outer iq tag.
		return getChildElementXML();
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		// <iq type='set' from='申请人' to='被申请人' id='申请理由'>
		 buf.append("<iq type=\"set\" from=\"").append(StringUtils.escapeForXML(username))
         .append("\" to=\"").append(StringUtils.escapeForXML(to)).append("\" id=\""+StringUtils.escapeForXML(nick)+"\">")
		 .append(" <query xmlns=\"").append(NAMESPACE)
         .append("\">").append("</query> </iq>");
		return buf.toString();
	}
}
