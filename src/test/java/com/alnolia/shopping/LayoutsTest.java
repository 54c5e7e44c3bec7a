package com.alnolia.shopping;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnolia.shopping.view.CalvatixHomeEnlargeImageView;
import com.alnolia.shopping.view.CustomerImageView;
import com.alnolia.shopping.view.FocusView;
import com.alnolia.shopping.view.RotateView;
import com.alnolia.shopping.view.SFHorizontalScrollView;
import com.alnolia.shopping.widget.HorizontalScrollLinear;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Layouts inflate through the committed R ids, with the view classes the code casts to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	private static View inflate(int layout) {
		return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
	}

	private static void assertView(View root, int id, Class<?> type) {
		View v = root.findViewById(id);
		assertTrue(Integer.toHexString(id) + " is " + v, type.isInstance(v));
	}

	@Test
	public void homeAndTopicLayouts() {
		View home = inflate(R.layout.layout_home_act);
		assertTrue(home instanceof RelativeLayout);
		assertView(home, R.id.calvatix_home_root_view, View.class);
		assertView(home, R.id.catalog_infos, SFHorizontalScrollView.class);
		assertView(home, R.id.calvatix_home_center_fragment_parent, HorizontalScrollLinear.class);
		assertView(home, R.id.calvatix_home_focus_view, FocusView.class);
		assertView(home, R.id.calvatix_home_topic_iv, CalvatixHomeEnlargeImageView.class);

		View topic = inflate(R.layout.act_topic);
		assertView(topic, R.id.topic_iv, ImageView.class);
		assertView(topic, R.id.topic_infos, SFHorizontalScrollView.class);
		assertView(topic, R.id.topic_loading, RotateView.class);
	}

	@Test
	public void splashAndPromotionLayouts() {
		View temp = inflate(R.layout.layout_home_temp);
		assertView(temp, R.id.calvatix_home_temp_view, RelativeLayout.class);
		assertView(temp, R.id.app_image_view, CustomerImageView.class);

		View adv = inflate(R.layout.layout_calvatix_adv_dialog);
		for (int id : new int[] { R.id.calvatix_adv_dialog_title, R.id.calvatix_adv_dialog_app_name,
				R.id.calvatix_adv_dialog_content, R.id.calvatix_adv_dialog_progress_current,
				R.id.calvatix_adv_dialog_progress_total }) {
			assertView(adv, id, TextView.class);
		}
		assertView(adv, R.id.calvatix_adv_dialog_icon, ImageView.class);
		assertView(adv, R.id.calvatix_adv_dialog_download_btn, Button.class);
		assertView(adv, R.id.calvatix_adv_dialog_cancel_btn, Button.class);
		assertView(adv, R.id.calvatix_adv_dialog_operation_linear, LinearLayout.class);
		assertView(adv, R.id.calvatix_adv_dialog_progress_linear, LinearLayout.class);
		assertView(adv, R.id.calvatix_adv_dialog_progress_bar, ProgressBar.class);
	}
}
