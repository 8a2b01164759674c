/*
 * Builds one tutorial page view from fragment arguments: the parcelled TutorialItem fills the
 * title, text and picture, and the page number is stored as the view's tag.
 */
package app.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import obverel.cinemagrapheffect.motionphoto.R;

/**
 * One tutorial page. Its view's tag is the page index, which TutorialPresenter.updateBackground
 * reads.
 */
public class TutorialFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both arguments must be set before the fragment is shown; without them getArguments() or
		// the item is null and the setText calls below throw.
		TutorialItem item = getArguments().getParcelable("arg_tut_item");
		View view = inflater.inflate(R.layout.fragment_help_tutorial_image, container, false);
		// getInt yields 0 when arg_page is absent, so such a page is tagged as the first.
		view.setTag(getArguments().getInt("arg_page"));
		((TextView) view.findViewById(R.id.tutorial_title)).setText(item.title);
		((TextView) view.findViewById(R.id.tutorial_text)).setText(item.subTitle);
		((ImageView) view.findViewById(R.id.tutorial_image)).setImageResource(item.drawable);
		return view;
	}
}
