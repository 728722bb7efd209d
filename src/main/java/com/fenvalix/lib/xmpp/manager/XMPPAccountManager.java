/*
 * Extends Smack's AccountManager for one connection and also keeps that connection in a protected
 * field, so subclasses can use it directly.
 */
package com.fenvalix.lib.xmpp.manager;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;

public class XMPPAccountManager extends AccountManager{

	protected Connection connection;
	
	public XMPPAccountManager(Connection connection) {
		super(connection);
		this.connection=connection;
	}
	
	@Override
	public void createAccount(String username, String password)
			throws XMPPException {
	}
}
