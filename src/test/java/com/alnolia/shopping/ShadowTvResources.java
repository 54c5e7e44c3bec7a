package com.alnolia.shopping;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.ByteBuffer;

/**
 * Part of the TV box stand-in: a TV sets the framework's config_defaultInTouchMode to false, so a
 * view not yet in a window is out of touch mode and can take the D-pad focus (Robolectric keeps the
 * phone's true).
 */
@Implements(Resources.class)
public class ShadowTvResources extends ShadowResources {
	static {
		// Native graphics fill their JNI class cache on first use, and two threads doing that at
		// once (images the app decodes on its pool threads) abort the JVM. Used first here, on the
		// test's own thread while the app's resources are made, the cache is filled by one thread.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
	}

	@RealObject
	private Resources resources;

	@Implementation
	protected boolean getBoolean(int id) {
		return id != Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")
				&& reflector(ResourcesDirect.class, resources).getBoolean(id);
	}

	@ForType(Resources.class)
	interface ResourcesDirect {
		@Direct
		boolean getBoolean(int id);
	}
}
