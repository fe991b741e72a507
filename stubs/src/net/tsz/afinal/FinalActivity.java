/*
 * Stand-in for afinal's FinalActivity (afinal is not served by a registry): an Activity whose
 * setContentView fills its @ViewInject fields, and the injector that fragments and title screens
 * call for their own views.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this, getWindow().getDecorView());
	}

	/**
	 * Sets each @ViewInject field of the object, its superclasses' included, to the view with that
	 * id under sourceView (null when there is none).
	 */
	public static void initInjectedView(Object injectedSource, View sourceView) {
		for (Class<?> type = injectedSource.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(injectedSource, sourceView.findViewById(inject.id()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
