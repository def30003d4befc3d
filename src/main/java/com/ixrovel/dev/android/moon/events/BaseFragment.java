package com.ixrovel.dev.android.moon.events;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixrovel.dev.android.moon.service.MessageListener;
import com.ixrovel.dev.android.moon.util.LogUtils;

/**
 * Base fragment with optional custom transition animations and access to the moon service.
 *
 */
public abstract class BaseFragment extends Fragment {

    private static final String logTag = LogUtils.tagFor(BaseFragment.class);
    
	/**
	 * Called when the exit animation has started.
	 */
	protected void onExitAnimationStart() {		
	}
	
	/**
	 * Called when the exit animation has repeated
	 */
	protected void onExitAnimationRepeat() {
	}
	
	/**
	 * Called when the exit animation has ended
	 */
	protected void onExitAnimationEnd() {
	}
    
	/**
	 * Called when the enter animation has started.
	 */
	protected void onEnterAnimationStart() {		
	}
	
	/**
	 * Called when the enter animation has repeated
	 */
	protected void onEnterAnimationRepeat() {
	}
	
	/**
	 * Called when the enter animation has ended
	 */
	protected void onEnterAnimationEnd() {
	}
    
	/**
	 * Whether this fragment should use its own animation.
	 * If true the {@link #onCreateAnimation(int, boolean, int)} will not call the super implementation, 
	 *  but instead load the defined animations and call the associated callback methods.
	 * @return Whether the fragment should use its own animation instead of the system provided one at transitions.
	 */
	protected boolean usesCustomAnimation() {
		// Returns false so the framework's own transition is kept. Subclasses override this to get
		// their own animations and the enter/exit hooks.
		return false;
	}

	/**
	 * Returns the moon service as {@link MessageListener} if the hosting activity provides it.
	 * Otherwise this method returns null.
	 * @return The service provided by the activity or null
	 */		
	protected MessageListener getMoonService() {
		FragmentActivity activity = getActivity();		
		// Returns null when the fragment is detached (no activity) or when the host does not
		// implement MoonServiceHost. Callers must handle null.
		return (activity instanceof MoonServiceHost) ? ((MoonServiceHost) activity).getMoonService() : null;
	}		

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation anim;
		
		// Any failure while loading the custom animation, such as a nextAnim that is not a valid
		// resource id, falls back to the super result. A transition therefore never throws from
		// here.
		try {
			if(!usesCustomAnimation()) {
				anim = super.onCreateAnimation(transit, enter, nextAnim);
			} else {
				anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
				// Enter and exit use separate listeners so a subclass can tell which transition
				// started, repeated or ended.
				anim.setAnimationListener(enter ? enterAnimationListener : exitAnimationListener);
			}
		} catch(Exception ex) {
			// fall back to the default animation
			anim = super.onCreateAnimation(transit, enter, nextAnim);
		}
		return anim;
	}

	/**
	 * The interface which gives access to the moon service
	 */
	public interface MoonServiceHost {
		
		/**
		 * Gets the moon service.
		 * @return The service as {@link MessageListener}
		 */
		public MessageListener getMoonService();
	}	
	
	/**
	 * The time zone has changed.
	 */
	public abstract void onTimeZoneChanged();
	
	/**
	 * The listeners are created once per fragment and reused for every transition. Each one only
	 * logs and forwards to the overridable hook.
	 */
	private final Animation.AnimationListener enterAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			LogUtils.debug(logTag, "BaseFragment", "EnterAnimationListener::onAnimationStart");
			onEnterAnimationStart();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			LogUtils.debug(logTag, "BaseFragment", "EnterAnimationListener::onAnimationRepeat");
			onEnterAnimationRepeat();
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			LogUtils.debug(logTag, "EnterAnimationListener::onAnimationEnd");
			onEnterAnimationEnd();
		}
		
	};
	
	private final Animation.AnimationListener exitAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			LogUtils.debug(logTag, "BaseFragment", "ExitAnimationListener::onAnimationStart");
			onExitAnimationStart();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			LogUtils.debug(logTag, "BaseFragment", "ExitAnimationListener::onAnimationRepeat");
			onExitAnimationRepeat();
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			LogUtils.debug(logTag, "BaseFragment", "ExitAnimationListener::onAnimationEnd");
			onExitAnimationEnd();
		}
		
	};
	
}
