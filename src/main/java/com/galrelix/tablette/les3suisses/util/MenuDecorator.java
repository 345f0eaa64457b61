/*
 * Wires the app's side drawer: the constructor finds the drawer views through the host, builds one
 * group per menu entry that has an identifiant, and sends group and child clicks back to the host
 * as navigateTo calls. A list of history items works as a stack of (group, child) selections: the
 * host pushes onto it with addToHistory and pops it with selectHistoryBack, which re-highlights
 * the previous entry in the adapter. The drawer's SearchView fetches suggestions in a background
 * task as the user types, and sends submitted queries and chosen suggestions to the host's
 * launchSearch. The host must supply the views named in the constructor, because every other
 * method relies on the fields set there.
 */
package com.galrelix.tablette.les3suisses.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.galrelix.librairie.les3suisses.model.ActionBarGridItem;
import com.galrelix.librairie.les3suisses.model.Bouquet;
import com.galrelix.librairie.les3suisses.model.MenuItem;
import com.galrelix.librairie.les3suisses.model.Recherche;
import com.galrelix.librairie.les3suisses.model.Univers;
import com.galrelix.librairie.les3suisses.util.AsyncTaskListener;
import com.galrelix.librairie.les3suisses.util.Log;
import com.galrelix.librairie.les3suisses.util.RechercheAsyncTask;
import com.galrelix.librairie.les3suisses.webservices.WebService3S;
import com.galrelix.tablette.les3suisses.R;
import com.galrelix.tablette.les3suisses.activity.QuickViewActivity;
import com.galrelix.tablette.les3suisses.adapter.DrawerMenuAdapter;
import com.galrelix.tablette.les3suisses.adapter.ExpandableListItemHolder;
import com.galrelix.tablette.les3suisses.adapter.RechercheAdapter;
import com.galrelix.tablette.les3suisses.model.MenuType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MenuDecorator extends DrawerLayout.SimpleDrawerListener implements AbsListView.OnScrollListener {

	public static final String TAG = MenuDecorator.class.getSimpleName();

	private DrawerLayout mDrawerLayout;
	private RelativeLayout mDrawerRelative;
	private RelativeLayout mBottomArrow;
	private RelativeLayout mTopArrow;
	private RelativeLayout mLayoutAbout;
	private View mAboutSeparator;
	private ExpandableListView mDrawerList;
	private DrawerMenuAdapter mDrawerMenuAdapter;
	private IMenuDecoratorListener mOwner;
	private Dialog mAboutDialog;
	private List<ActionBarGridItem> mActionBarGridItems;

	/**
	 * Used as a stack: the last entry is the selection on screen, so earlier entries are where a
	 * back step returns to.
	 */
	private List<HistoryItem> drawerMenuHistoryList = new ArrayList<HistoryItem>();
	private RechercheAsyncTask mRechercheAsyncTask;
	/**
	 * Results of the latest finished suggestion task, in the same order as the cursor rows, so a
	 * suggestion position indexes this list directly.
	 */
	private List<Recherche> mRechercheResults;

	private SearchView searchView;

	public SearchView getSearchView() {
		return searchView;
	}

	public MenuDecorator( IMenuDecoratorListener owner ) {
		mOwner = owner;
		mActionBarGridItems = WebService3S.getInstance().getMenu().getActionBarGridItems();
		Log.d( TAG, "onCreate WebService3S.getInstance().getMenu().getActionBarGridItems() == null ? " + (mActionBarGridItems == null) );


		mDrawerLayout = ( DrawerLayout ) mOwner.findViewById( R.id.drawer_layout );
		mDrawerLayout.setDrawerListener( this );
		mDrawerRelative = ( RelativeLayout ) mOwner.findViewById( R.id.left_drawer );
		mBottomArrow = ( RelativeLayout ) mOwner.findViewById( R.id.drawer_arrow_bottom );
		mTopArrow = ( RelativeLayout ) mOwner.findViewById( R.id.drawer_arrow_top );
		mLayoutAbout = ( RelativeLayout ) mOwner.findViewById( R.id.layoutAbout );
		mAboutSeparator = mOwner.findViewById( R.id.actionBarSeparatorBottom );
		mDrawerList = ( ExpandableListView ) mOwner.findViewById( R.id.left_drawer_list );
		mDrawerList.setOnScrollListener(this);

		initSearchView();
		// Group positions in the adapter are positions in this list, not in mActionBarGridItems,
		// because items without an identifiant are skipped.
		final List<ExpandableListItemHolder<ActionBarGridItem, MenuItem>> menuElements = new LinkedList<ExpandableListItemHolder<ActionBarGridItem, MenuItem>>();
		for (ActionBarGridItem item : mActionBarGridItems) {
			if (item.getIdentifiant() != null) {
				ExpandableListItemHolder<ActionBarGridItem, MenuItem> element = new ExpandableListItemHolder<ActionBarGridItem, MenuItem>();
				element.setHead(item);
				List<MenuItem> children = new LinkedList<MenuItem>();
				// Only the "collection" entry gets children, one per universe in the order
				// getUniverses returns them, so a child position is a universe index.
				if ("collection".equalsIgnoreCase(item.getIdentifiant())) {
					for (Univers univers : WebService3S.getInstance().getLaCollection().getUniverses()) {
						children.add(new MenuItem(univers.getTitle(), univers.getTitle()));
					}
				}
				element.setChildren(children);
				menuElements.add(element);
			}
		}
		mDrawerMenuAdapter = new DrawerMenuAdapter( mOwner.getContext(), menuElements );
		mDrawerList.setAdapter( mDrawerMenuAdapter );
		// Le clic sur le menu
		mDrawerList.setOnGroupClickListener (
			new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick (ExpandableListView expandableListView, View view, int groupPosition, long id) {
					// A group with no children navigates at once and returns true, which consumes
					// the click; a group with children returns false so ExpandableListView expands
					// or collapses it by default.
					if (menuElements.get(groupPosition).getChildren().size() == 0 ) {
						Bundle arguments = new Bundle();
						// Child index -1 marks the group itself as selected, as addToHistory(int)
						// also records it.
						mDrawerMenuAdapter.setSelectedIndex(groupPosition, -1);
						mOwner.navigateTo(MenuType.find(menuElements.get(groupPosition).getHead().getIdentifiant()).getId(), arguments);
						return true;
					}
					return false;
				}

			}
		);
		// Le clic sur le sous menu
		mDrawerList.setOnChildClickListener(
			new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick (ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
					// The child position is passed unchanged as PARAM_UNIVERS_SELECTED; for
					// example, the third universe under "collection" sends 2.
					if (menuElements.get(groupPosition).getChildren().size() > 0 ) {
						Bundle arguments = new Bundle();
						arguments.putInt("PARAM_UNIVERS_SELECTED", childPosition);
						mOwner.navigateTo(Constante.Fragments.LA_COLLECTION, arguments);
						return true;
					}
					return false;
				}
			}
		);
	}

	public void onResume () {
		// The listener runs after the next layout pass, when the drawer views have their sizes,
		// and removes itself so showTutorial runs once per onResume rather than on every later
		// layout.
		mDrawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					mOwner.showTutorial();
					mDrawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			 });
	}
	
	@Override
	public void onDrawerClosed (View drawerView) {
		// Passing false clears the text without submitting it; making the view unfocusable keeps
		// it from taking focus again until focusOnSearchView turns focus back on.
		searchView.setQuery ( "", false );
		searchView.clearFocus();
        searchView.setFocusable(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, with 8 rows, 5 visible and the first visible at 3: the top arrow shows, the
		// bottom arrow hides because 3 + 5 = 8, and the about block is gone because not all rows
		// fit.
		mTopArrow.setVisibility((firstVisibleItem == 0) ? View.INVISIBLE : View.VISIBLE);
		mBottomArrow.setVisibility((firstVisibleItem + visibleItemCount == totalItemCount) ? View.INVISIBLE : View.VISIBLE);
		// The about block and its separator show only when every row fits on screen at once.
		mLayoutAbout.setVisibility((visibleItemCount < totalItemCount) ? View.GONE : View.VISIBLE);
		mAboutSeparator.setVisibility((visibleItemCount < totalItemCount) ? View.GONE : View.VISIBLE);
	}

	public int getCurrentHisoryGroupIndex() {
		// Returns 0 when the history is empty, the same value as the first group.
		return drawerMenuHistoryList.isEmpty() ? 0 : drawerMenuHistoryList.get(drawerMenuHistoryList.size() - 1).groupIndex;
	}

	public int getCurrentSelectedIndex() {
		ExpandableListItemHolder<ActionBarGridItem, MenuItem> selection = mDrawerMenuAdapter.getSelectedItem();
		return selection != null ? selection.getIndex() : 0;
	}

	public void clearHistory() {
		drawerMenuHistoryList.clear();
	}

	public boolean canGoBack() {
		// More than one entry is needed because the last entry is the current screen; a back step
		// needs an earlier entry to return to.
		return drawerMenuHistoryList.size() > 1;
	}

	public void addToHistory(int groupIndex, int childindex) {
		HistoryItem item = new HistoryItem();
		item.groupIndex = groupIndex;
		item.childIndex = childindex;
		drawerMenuHistoryList.add(item);
	}

	public void addToHistory(int groupIndex) {
		addToHistory(groupIndex, -1);
	}

	/**
	 * Reads the head of whatever group the adapter has marked as selected.
	 */
	public ActionBarGridItem getCurrentSelectedMenuGroup() {
		return mDrawerMenuAdapter.getSelectedItem().getHead();
	}

	/**
	 * Reads the raw list, which also holds items without an identifiant, so this item need not be
	 * group 0 in the drawer.
	 */
	public ActionBarGridItem getFirst() {
		return mActionBarGridItems.get(0);
	}

	/**
	 * Returns true only when this call opened the drawer; tryCloseDrawer below works the same way
	 * for closing.
	 */
	public boolean tryOpenDrawer() {
		if (!mDrawerLayout.isDrawerOpen(mDrawerRelative)) {
			mDrawerLayout.openDrawer(mDrawerRelative);
			return true;
		}
		return false;
	}

	public boolean tryCloseDrawer() {
		if (mDrawerLayout.isDrawerOpen(mDrawerRelative)) {
			mDrawerLayout.closeDrawer(mDrawerRelative);
			return true;
		}
		return false;
	}

	public void clicBtnMenu(View v) {
		if (mDrawerLayout.isDrawerOpen(mDrawerRelative)) {
			mDrawerLayout.closeDrawer(mDrawerRelative);
		} else {
			mDrawerLayout.openDrawer(mDrawerRelative);
		}
	}

	public void clicBtnAbout(View v) {
		tryCloseDrawer();
		showAboutDialog();
	}

	public int getFragmentIndex(MenuType fragment) {
		// A position in the drawer's groups, which leave out items without identifiant. If nothing
		// matches, the returned position equals the group count.
		int position = 0;
		for (ExpandableListItemHolder<ActionBarGridItem, MenuItem> group : mDrawerMenuAdapter.getItems()) {
			if (MenuType.find(group.getHead().getIdentifiant()).getId() == fragment.getId()) {
				break;
			}
			position++;
		}
		return position;
	}

	/**
	 * Pops the current entry, then selects the new top; for example, [(0,-1),(2,3)] becomes
	 * [(0,-1)] and group 0 is selected. If the pop empties the stack, the adapter selection is
	 * left as it was.
	 */
	public void selectHistoryBack() {
		if (!drawerMenuHistoryList.isEmpty()) {
			drawerMenuHistoryList.remove(drawerMenuHistoryList.size() - 1);
			if (!drawerMenuHistoryList.isEmpty()) {
				HistoryItem previous = drawerMenuHistoryList.get(drawerMenuHistoryList.size() - 1);
				mDrawerMenuAdapter.setSelectedIndex(previous.groupIndex, previous.childIndex);
			}
		}
	}

	public void selectSubMenuFragment(MenuType fragment, int subMenuIndex) {
		int index = getFragmentIndex(fragment);
		mDrawerMenuAdapter.setSelectedIndex(index, subMenuIndex);
		// Leaves only the target group expanded: every other group with children is collapsed, and
		// groups without children are not touched. If getFragmentIndex finds no match, the index
		// equals the group count, so every expandable group collapses.
		for (int i = 0; i < mDrawerMenuAdapter.getItems().size(); i++) {
			if (mDrawerMenuAdapter.getItems().get(i).getChildren().size() > 0) {
				if (i != index) {
					mDrawerList.collapseGroup(i);
				} else {
					if (! mDrawerList.isGroupExpanded(i)) {
						mDrawerList.expandGroup(i);
					}
				}
			}			
		}
	}

	public void showAboutDialog() {
		// The dialog and its listeners are built on the first call only; later calls just show the
		// same instance again.
		if (mAboutDialog == null) {
			mAboutDialog = new Dialog( mOwner.getContext(), R.style.DialogTheme );
			mAboutDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );

			final RelativeLayout dialogView = ( RelativeLayout ) mOwner.getLayoutInflater().inflate( R.layout.alert_dialog_about, null );

			final View.OnClickListener actionCloseDialog = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mAboutDialog.dismiss();
				}
			};

			View.OnClickListener btnInfos = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch ( view.getId() ) {
					case R.id.btnMentionsLegales:
						clicBtnMentionsLegales(view);
						break;
					case R.id.btnConditionsOffres:
						clicBtnConditionsOffres(view);
						break;
					case R.id.btnConditionsGeneralesVente:
						clicBtnConditionsGeneralesVente(view);
						break;
					case R.id.btnDonneesPersonnellesCookies:
						clicBtnDonneesPersonnellesCookies(view);
						break;
					case R.id.btnClose:
					default:
						break;
					}
					// Runs after the switch for every button that uses this listener, so each info
					// button opens its page and also closes the dialog.
					mAboutDialog.dismiss();
				}
			};

			dialogView.findViewById( R.id.btnMentionsLegales ).setOnClickListener( btnInfos );
			dialogView.findViewById( R.id.btnConditionsOffres ).setOnClickListener( btnInfos );
			dialogView.findViewById( R.id.btnConditionsGeneralesVente ).setOnClickListener( btnInfos );
			dialogView.findViewById( R.id.btnDonneesPersonnellesCookies ).setOnClickListener( btnInfos );
			dialogView.findViewById( R.id.btnClose ).setOnClickListener( actionCloseDialog );

			mAboutDialog.setContentView( dialogView );
			mAboutDialog.setCancelable( true );
		}
		mAboutDialog.show();
	}

	/**
	 * Affiche les mentions légales
	 * 
	 * @param v
	 */
	private void clicBtnMentionsLegales(View v) {
		tryCloseDrawer();
		Intent intent = new Intent( mOwner.getApplicationContext(), QuickViewActivity.class );
		// The page address goes to QuickViewActivity as the QUICKVIEW_URL extra; the four info
		// handlers differ only in which Bouquet URL they pass.
		intent.putExtra( "QUICKVIEW_URL", Bouquet.getInstance().getUrlMentionsLegales() );
		mOwner.startActivity(intent);
	}

	/**
	 * Affiche les conditions des offres
	 * 
	 * @param v
	 */
	private void clicBtnConditionsOffres(View v) {
		tryCloseDrawer();
		Intent intent = new Intent( mOwner.getApplicationContext(), QuickViewActivity.class );
		intent.putExtra( "QUICKVIEW_URL", Bouquet.getInstance().getUrlConditionsOffres() );
		mOwner.startActivity(intent);
	}

	/**
	 * Affiche les conditions générales de vente
	 * 
	 * @param v
	 */
	private void clicBtnConditionsGeneralesVente(View v) {
		tryCloseDrawer();
		Intent intent = new Intent( mOwner.getApplicationContext(), QuickViewActivity.class );
		intent.putExtra( "QUICKVIEW_URL", Bouquet.getInstance().getUrlCgv() );
		mOwner.startActivity(intent);
	}

	/**
	 * Affiche la page données personnelles et cookies
	 * 
	 * @param v
	 */
	private void clicBtnDonneesPersonnellesCookies(View v) {
		tryCloseDrawer();
		Intent intent = new Intent( mOwner.getApplicationContext(), QuickViewActivity.class );
		intent.putExtra( "QUICKVIEW_URL", Bouquet.getInstance().getUrlDpc() );
		mOwner.startActivity(intent);
	}

	private void initSearchView() {
		searchView = (SearchView) mDrawerRelative.findViewById(R.id.left_drawer_search);

		// change search mag icon
		int searchMagId = searchView.getContext().getResources().getIdentifier( "android:id/search_mag_icon", null, null );
		ImageView searchIcon = (ImageView) searchView.findViewById(searchMagId);
		searchIcon.setImageResource(R.drawable.ic_recherche);

		// hide search editText background
		int searchPlateId = searchView.getContext().getResources().getIdentifier( "android:id/search_plate", null, null );
		searchView.findViewById(searchPlateId).setBackgroundResource(R.color.transparent);

		searchView.setFocusable (false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The search URL is the Bouquet search base followed by the URI-encoded query;
				// returning false leaves the SearchView's default submit handling in place.
				mOwner.launchSearch (query, Bouquet.getInstance().getUrlRecherche() + Uri.encode (query));
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {
				// One-character text does nothing here; two characters reach
				// launchSearchAsyncTask, which then only clears the suggestions, so a fetch starts
				// from three characters.
				if (newText.length() > 1) {
					launchSearchAsyncTask (newText);
				}
				return false;
			}
		});
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}
			
			@Override
			public boolean onSuggestionClick(int position) {
				boolean handled = false;				
				// The position is a row of the cursor built in processFinish, and that row matches
				// this list's order.
				Recherche recherche = mRechercheResults.get (position);
				switch (recherche.getType()) {
				case SEARCH:
			        // A SEARCH result reruns a search on its title, while a LINK result appends
			        // its link to the navigation base URL; any other type returns false and is not
			        // handled here.
			        mOwner.launchSearch (recherche.getTitle(), Bouquet.getInstance().getUrlRecherche() + Uri.encode (recherche.getTitle()));
					handled = true;
					break;
				case LINK:
					mOwner.launchSearch (recherche.getTitle(), Bouquet.getInstance().getUrlBaseNavigation() + recherche.getLink());
					handled = true;
					break;
				default:
					break;
				} 
				return handled;
			}
		});
	}
	
	public void focusOnSearchView () {
		// Ouvre le drawer
		mDrawerLayout.openDrawer(mDrawerRelative);		
		// Se positionne sur la searchView
		searchView.setFocusable (true);
        searchView.requestFocus();
        searchView.setIconified(false);		
	}

	public void clicBtnRecherche(View v) {
		// Toggles the drawer: closing also makes the search view unfocusable, and opening goes
		// through focusOnSearchView to put the cursor in the field.
		searchView.clearFocus();
		if (mDrawerLayout.isDrawerOpen(mDrawerRelative)) {
			searchView.setFocusable (false);
			mDrawerLayout.closeDrawer(mDrawerRelative);
		} else {
			focusOnSearchView();
		}
	}

	private void launchSearchAsyncTask (final String newText) {
		if (!TextUtils.isEmpty(newText) && newText.length() > 2) {
			// A new task is created for each query, and any task still running is cancelled, so a
			// slower earlier query is less likely to overwrite newer suggestions.
			if (mRechercheAsyncTask != null && (! mRechercheAsyncTask.isCancelled())) {
				mRechercheAsyncTask.cancel (true);
			}
			mRechercheAsyncTask = new RechercheAsyncTask ();
			mRechercheAsyncTask.setDownloadListener (new AsyncTaskListener<List<Recherche>>() {
	
				@Override
				public void processFinish(List<Recherche> output) {
					mRechercheResults = output;
				    // The "_id" column is needed by the cursor-based suggestions adapter; rows get
				    // ids 0, 1, 2… in result order, which matches list positions.
				    String[] columns = new String[] { "_id", "text" };
				    MatrixCursor matrixCursor = new MatrixCursor (columns);
				    int index = 0;
				    for (Recherche recherche : mRechercheResults) {
				    	matrixCursor.addRow(new Object[] { index++, recherche.getTitle() });
				    }
				    searchView.setSuggestionsAdapter(new RechercheAdapter (mOwner.getApplicationContext(), matrixCursor, mRechercheResults, newText));
				    searchView.getSuggestionsAdapter().notifyDataSetChanged(); 
				}
			});
			mRechercheAsyncTask.execute (newText);
		} else {
		    // For short or empty text, an empty cursor and an empty result list replace the
		    // adapter, which clears the suggestions shown.
		    String[] columns = new String[] { "_id", "text" };
		    MatrixCursor matrixCursor = new MatrixCursor (columns);
		    searchView.setSuggestionsAdapter(new RechercheAdapter (mOwner.getApplicationContext(), matrixCursor, new ArrayList<Recherche>(), ""));
		    searchView.getSuggestionsAdapter().notifyDataSetChanged(); 
		}

	}

    private void launchSearch(String query, String url) {
		searchView.setFocusable (false);
        tryCloseDrawer();
        mOwner.launchSearch (query, url);
    }

	/**
	 * childIndex is -1 when the group itself was selected rather than one of its children.
	 */
	private class HistoryItem {
		int groupIndex;
		int childIndex;
	}
	
	/**
	 * Implemented by the host screen: it resolves the drawer view ids used in the constructor and
	 * carries out navigation, searches and activity launches.
	 */
	public interface IMenuDecoratorListener {		
		public Context getContext ();
		public Context getApplicationContext ();
		public Resources getResources ();
		public <T extends View> T findViewById (int id);
		public void launchSearch (String title,String url);
		public void showTutorial ();
		public LayoutInflater getLayoutInflater ();
		public void navigateTo (int fragmentType, Bundle args);
		public void startActivity (Intent intent);
	}
}
