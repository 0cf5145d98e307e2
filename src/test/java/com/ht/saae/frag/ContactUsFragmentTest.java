/*
 * Checks the contact page. It shows the user's contact details and refuses an empty question with
 * a prompt. After a typed question is sent, the field is cleared, a success toast appears, and the
 * server holds exactly one question with the user's name.
 */
package com.ht.saae.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ht.saae.R;
import com.ht.saae.Ui;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsFragmentTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
	}

	@Test
	public void sendsAQuestion() throws Exception {
		Activity main = Ui.login("geren", "geren123");
		Ui.click(main, R.id.btn_menu_contactus);
		assertEquals("张伟 13700000003 geren@pv.example", Ui.text(main, R.id.tv_contact) + " "
				+ Ui.text(main, R.id.tv_contact_phone) + " " + Ui.text(main, R.id.tv_contact_email));

		Ui.click(main, R.id.btn_commit);
		// An empty question is not sent; only a prompt toast appears.
		assertEquals(main.getString(R.string.msg_contact_question), Ui.toast());
		Ui.type(main, R.id.et_question, "逆变器夜间报警");
		Ui.click(main, R.id.btn_commit);
		// The field is cleared only after the send succeeds, so waiting for it to empty waits for
		// the request.
		Ui.waitFor(() -> Ui.text(main, R.id.et_question).isEmpty());
		assertEquals(main.getString(R.string.msg_contact_question_success), Ui.toast());
		assertEquals(1, Ui.server.questions.size());
		JSONObject q = Ui.server.questions.get(0);
		assertEquals("逆变器夜间报警 张伟", q.getString("question") + " " + q.getString("userName"));
	}
}
