/*
 * Opens the fault report screen from a station's detail screen and checks the prefilled contact
 * fields. It then checks that a blank description is refused and that a real one reaches the stub
 * server with the station's psID.
 */
package com.ht.saae.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ht.saae.R;
import com.ht.saae.Ui;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportActivityTest {

	@Before
	public void setUp() throws Exception {
		Ui.startServer();
	}

	@Test
	public void sendsTheDescriptionWithTheStation() throws Exception {
		Activity d = Ui.station("geren", "geren123");
		Ui.click(d, R.id.ibtn_gzbx);
		Activity e = Ui.next(d);
		assertEquals("张伟 13700000003 geren@pv.example",
				Ui.text(e, R.id.report_contact) + " " + Ui.text(e, R.id.report_phone) + " " + Ui.text(e, R.id.report_email));

		// A description of only spaces counts as empty, so no request is made.
		Ui.type(e, R.id.report_error, "  ");
		Ui.click(e, R.id.report_commit);
		assertEquals(e.getString(R.string.msg_report_error), Ui.toast());

		Ui.type(e, R.id.report_error, "逆变器报警");
		Ui.click(e, R.id.report_commit);
		// The cleared field marks a completed send.
		Ui.waitFor(() -> Ui.text(e, R.id.report_error).isEmpty());
		assertEquals(e.getString(R.string.msg_contact_question_success), Ui.toast());
		assertEquals(1, Ui.server.questions.size());
		JSONObject q = Ui.server.questions.get(0);
		assertEquals("PS003 张伟 逆变器报警", q.getString("psID") + " " + q.getString("userName") + " " + q.getString("question"));
	}
}
