/*
 * A single Robolectric test of PDDBMaster's local account store. It removes a leftover file named
 * by the app key from the app's data directory, initialises the store, and then walks it through
 * save, duplicate save, listing, logout, login, e-mail binding and delete. At each step it checks
 * the order of the list and which account is marked as logged in.
 */
package com.obvanix.pd.DB;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** The saved-account list: accounts are kept, the logged-in one is marked, newest come first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PDDBMasterTest {

    /**
     * Builds a bean whose token is "token-" plus the user id and whose type is "1", so beans built
     * twice for one user compare as the same user.
     */
    private static PdAccBean acc(String name, String userId) {
        PdAccBean bean = new PdAccBean();
        bean.setmAcc(name);
        bean.setmToken("token-" + userId);
        bean.setmUserID(userId);
        bean.setmType("1");
        return bean;
    }

    @Test
    public void keepsAccountsMarksLoginAndListsNewestFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the app's data directory, which Android makes when the app is installed
        File dir = new File("/data" + Environment.getDataDirectory() + "/" + context.getPackageName());
        dir.mkdirs();
        // Removes any file of that name left in the directory, so the store starts from nothing on
        // every run.
        new File(dir, "test_app_key").delete();
        PDDBMaster master = new PDDBMaster();
        assertTrue(master.init(context, "test_app_key"));

        assertTrue(master.save(acc("alice", "1001")));
        // The 5 ms pause makes bob's save later than alice's, which the newest-first order below
        // relies on.
        Thread.sleep(5);
        assertTrue(master.save(acc("bob", "1002")));
        // The user id, not the bean instance, decides duplicates: a fresh bean for 1002 is
        // refused.
        assertFalse("the same user is kept once", master.save(acc("bob", "1002")));

        // With -1 the list holds both saved accounts, the latest save first.
        List<PdAccBean> list = master.getAccList(-1);
        assertEquals(2, list.size());
        assertEquals("bob", list.get(0).getmAcc());
        assertEquals("alice", list.get(1).getmAcc());

        master.logout();
        // After logout getLoginAcc still returns a bean, but one with no user id.
        assertNull(master.getLoginAcc().getmUserID());

        Thread.sleep(5);
        master.login(acc("alice", "1001"));
        PdAccBean login = master.getLoginAcc();
        assertEquals("1001", login.getmUserID());
        // State 1 marks the logged-in account, and logging in moves alice back to the head of the
        // list.
        assertEquals(1, login.getmState());
        assertEquals("alice", master.getAccList(1).get(0).getmAcc());

        // bound to an e-mail: the saved account takes the new name and token, with no account type given
        PdAccBean bound = acc("alice@example.com", "1001");
        bound.setmToken("token-bound");
        // The bean carries user id 1001, which selects the saved account that takes the new name
        // and token.
        master.BindSuccess(bound);
        assertEquals("alice@example.com", master.getLoginAcc().getmAcc());
        assertEquals("token-bound", master.getLoginAcc().getmToken());

        // A fresh bean with bob's user id is enough to delete him.
        master.delete(acc("bob", "1002"));
        assertEquals(1, master.getAccList(-1).size());
    }
}
