/*
 * Seeds a stored paper list, each entry being time<br>id ended by <br><br>, and the detail of one
 * paper under paper_detail_ plus its id, then checks that the history screen lists both papers and
 * that clicking the second row opens PaperDetail showing that detail with each <br> turned into a
 * newline.
 */
package com.fennorix.android.zlwd;

import static com.fennorix.android.zlwd.QuizTest.settings;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WendaTest {

	@Test
	public void listsStoredPapersAndOpensOne() {
		settings().edit()
				.putLong("catalogs_log_time", System.currentTimeMillis())
				.putString("paper_detail_list", "2026-12-02 10:00:00<br>20261202100000<br><br>2026-12-01 09:00:00<br>20261201090000<br><br>")
				.putString("paper_detail_20261201090000", "答题记录ID：2026-12-01 09:00:00<br><br>1、甲<br>答案：乙 (回答正确)")
				.commit();
		Activity wenda = Robolectric.buildActivity(Wenda.class).setup().get();
		ListView list = (ListView) wenda.findViewById(R.id.list_history);
		assertEquals(2, list.getAdapter().getCount());

		// Position 1 is the second stored entry, id 20261201090000, the only paper with a stored
		// detail; Robolectric only records the started intent, so PaperDetail is built from it by
		// hand.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(wenda).getNextStartedActivity();
		assertEquals(PaperDetail.class.getName(), next.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(PaperDetail.class, next).setup().get();
		String text = ((TextView) detail.findViewById(R.id.text_paper_detail)).getText().toString();
		assertEquals("答题记录ID：2026-12-01 09:00:00\n\n1、甲\n答案：乙 (回答正确)", text);
	}
}
