/*
 * Declares one callback, onFragmentInteraction, taking a boxed Integer position.
 */
package app.callbacks;

public interface FragmentInteractionListener {
	void onFragmentInteraction(Integer position);
}
