/*
 * Two small subclasses, one for each title base class, set the print layout after super.onCreate
 * and look up its preview in initView. Each preview is non-null after setup, so initView ran after
 * setContentView rather than inside super.onCreate.
 */
package com.share.idianhuibusiness.logic;

import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.view.View;

import com.share.idianhuibusiness.AppTest;
import com.share.idianhuibusiness.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The title screens run initView once their own layout is in place. */
public class TitleActivityTest extends AppTest {

	public static class Screen extends TitleActivity {
		View preview;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_print);
		}

		@Override
		protected void initView() {
			super.initView();
			preview = findViewById(R.id.print_txt_preview);
		}
	}

	public static class FragmentScreen extends TitleFragmentActivity {
		View preview;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_print);
		}

		@Override
		protected void initView() {
			super.initView();
			preview = findViewById(R.id.print_txt_preview);
		}
	}

	@Test
	public void initViewFindsTheScreensOwnViews() {
		assertNotNull(Robolectric.buildActivity(Screen.class).setup().get().preview);
		assertNotNull(Robolectric.buildActivity(FragmentScreen.class).setup().get().preview);
	}
}
