/*
 * Checks that starting ContactsService fetches a roster contact's vCard into both the in-memory
 * ContactsManager.vcards map and the ofvcard table. The friend's card is saved first over the
 * friend's own connection. The signed-in account then adds the friend to its roster and waits for
 * the entry. Only then does the service start, so there is a contact whose card can be fetched.
 */
package com.fenvalix.lib.xmpp.service;

import com.fenvalix.Jobs;
import com.fenvalix.lib.db.DBManager;
import com.fenvalix.lib.db.SQLiteTemplate;
import com.fenvalix.lib.xmpp.contacts.ContactsManager;
import com.fenvalix.lkbj.activity.chat.ChatServers;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** ContactsService loads the vCard of each roster contact through UserManager: kept in ContactsManager.vcards and ofvcard. */
@RunWith(RobolectricTestRunner.class)
public class ContactsVCardsTest {

    @After
    public void tearDown() {
        ChatServers.cleanUp();
    }

    @Test
    public void rosterContactsCardsAreKept() throws Exception {
        String[] me = ChatServers.account("Me"), friend = ChatServers.account("Friend");
        VCard card = new VCard();
        card.setNickName("Friendly");
        card.setField("hobby", "chess");
        card.save(ChatServers.peer(friend, "Smack"));
        XMPPConnection c = ChatServers.signIn(me, "Me");
        String jid = friend[0] + "@lkbj";
        // The wait on the next line makes the new roster entry visible before the service runs.
        c.getRoster().createEntry(jid, "Friendly", null);
        Jobs.waitFor("the roster entry", () -> c.getRoster().getEntry(jid) != null);

        ChatServers.service(ContactsService.class).startCommand(0, 1);
        Jobs.waitFor("the friend's card", () -> ContactsManager.vcards.containsKey(jid));
        assertEquals("Friendly", ContactsManager.vcards.get(jid).getNickName());
        SQLiteTemplate db = SQLiteTemplate.getInstance(DBManager.getInstance(Jobs.app(), me[0]), false);
        // The row mapper joins the nick and hobby columns with a space. "Friendly chess" therefore
        // shows that both the standard nickname and the custom hobby field set on the card reached
        // the table.
        assertEquals("Friendly chess", db.queryForObject((cursor, i) -> cursor.getString(0) + " " + cursor.getString(1),
                "select nick, hobby from ofvcard where username=?", new String[] {jid}));
    }
}
