/*
 * Shows the category menu as a pull-to-refresh list and opens a product screen for the tapped
 * entry. The first load runs on a plain thread behind a non-cancellable progress dialog and
 * reports back through categoryMenuHandler, which installs the adapter. Later loads come from the
 * list's refresh listener through an AsyncTask. Both paths write the shared categoryMenuList
 * field, and CategoryMenuAdapter reads that field on every call, so replacing the field and
 * notifying is enough to redraw. The first load is skipped when the field is not an empty list,
 * and the adapter is then set at once.
 */
package com.evroren.android.gfood.hk.activity.main.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.activity.product.BestFoodActivity;
import com.evroren.android.gfood.hk.activity.product.CategoryListActivity;
import com.evroren.android.gfood.hk.bean.CategoryMenu;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.ui.RefreshListView;

import java.util.ArrayList;

/**
 * 主页
 */
public class GfoodPagerMainListFragment extends ListFragment{
	
	/**
	 * Starts empty so that the first view creation triggers a fetch. A failed first fetch can
	 * leave it null, and every adapter method checks for that.
	 */
	ArrayList<CategoryMenu> categoryMenuList = new ArrayList<CategoryMenu>();
	CategoryMenuAdapter categoryMenuAdapter;
	/**
	 * Kept from onCreateView because the adapter's getView inflates its rows with it.
	 */
	LayoutInflater inflater;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.layout_viewpager_fragment_main_menu_list, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		getCategoryMenuList();
		// The cast holds only because the layout's android.R.id.list view is a RefreshListView;
		// ListFragment finds its list through that same id.
		final RefreshListView refreshListView = (RefreshListView)view.findViewById(android.R.id.list);
		refreshListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A new task is built for each pull, since an AsyncTask instance can be executed
				// only once.
				new AsyncTask<Void, Void, ArrayList<CategoryMenu>>(){

					@Override
					protected ArrayList<CategoryMenu> doInBackground(Void... params) {
						try {
							// Only fetched here: onPostExecute replaces the list field on the main
							// thread, right before the notify. A failed fetch (null) keeps the old list.
							return new ConnectWeb().getAllCategoryMenu();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(ArrayList<CategoryMenu> result) {
						// the fragment left its activity (a rotation, say) during the refresh
						if (getActivity() == null) {
							return;
						}
						if (result != null) {
							categoryMenuList = result;
						}
						// the adapter is missing when the first load failed
						if (categoryMenuAdapter == null) {
							setListAdapter(categoryMenuAdapter = new CategoryMenuAdapter());
						} else {
							categoryMenuAdapter.notifyDataSetChanged();
						}
						refreshListView.onRefreshComplete();
						Toast.makeText(getActivity(), result == null ? "菜單獲取失敗,請下拉刷新重試" : "刷新成功", Toast.LENGTH_SHORT).show();
					}
					
				}.execute();
			}
		});
	}
	
	private void getCategoryMenuList(){
		// A fetch starts only when the list is known to be empty. A null list (after a failed
		// first fetch) or a filled one, such as when the view is rebuilt for the same fragment
		// instance, goes straight to the adapter, which treats null as zero rows.
		if(null != categoryMenuList && categoryMenuList.size() == 0){
			final ProgressDialog myDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading), false);
			myDialog.setCancelable(false);
			
			// The fetch runs off the main thread, and its outcome comes back as a Message so that
			// the views are touched only on the handler's thread.
			new Thread(){
				public void run() {
					Message m = new Message();
					m.what=0;
					try {
						// This thread writes the shared field directly; the handler later reads it
						// to build the adapter.
						categoryMenuList = new ConnectWeb().getAllCategoryMenu();
						// getAllCategoryMenu answers null when the menu could not be fetched
						m.what = categoryMenuList == null ? 0 : 1;
					} catch (Exception e) {
						e.printStackTrace();
						m.what = 0;
					} finally {
						// The dialog is dismissed in finally so it is never left on screen, since
						// it cannot be cancelled by the user; not once the fragment has left its
						// activity, whose window took the dialog with it.
						if (getActivity() != null) {
							myDialog.dismiss();
						}
					}
					// what stays 0 unless the fetch returned a list. The handler treats 0 as
					// failure and shows the pull-to-refresh hint.
					categoryMenuHandler.sendMessage(m);
				};
			}.start();
		} else {
			setListAdapter(categoryMenuAdapter = new CategoryMenuAdapter());
		}
	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position is shifted down by one before indexing, so list row 1 reads entry 0 of
		// categoryMenuList.
		CategoryMenu categoryMenuItem = categoryMenuList.get(position - 1);
		// Kind "1" opens BestFoodActivity. Any other kind, including null, opens
		// CategoryListActivity.
		if("1".equals(categoryMenuItem.categoryMenuKind)){
			toBestFoodActivity(categoryMenuItem.categoryMenuName, categoryMenuItem.categoryMenuId);
		}else{
			toCategoryListActivity(categoryMenuItem.categoryMenuName, categoryMenuItem.categoryMenuId);
		}
	};
	
	/**
	 * Both launchers pass the same two extras under the same keys and use the same transition
	 * pair; only the target activity differs.
	 */
	private void toBestFoodActivity(String categoryMenuName, int categoryMenuId){
		Intent intent = new Intent(this.getActivity(), BestFoodActivity.class);
		intent.putExtra("categoryMenuName", categoryMenuName);
		intent.putExtra("categoryMenuId", categoryMenuId);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
	}
	
	private void toCategoryListActivity(String categoryMenuName, int categoryMenuId){
		Intent intent = new Intent(this.getActivity(), CategoryListActivity.class);
		intent.putExtra("categoryMenuName", categoryMenuName);
		intent.putExtra("categoryMenuId", categoryMenuId);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
	}
	
	/**
	 * It is built during field initialization with no Looper argument, so it handles messages on
	 * the thread that constructs the fragment.
	 */
	Handler categoryMenuHandler = new Handler(){
		public void handleMessage(Message msg) {
			// the fragment left its activity (a rotation, say) before the answer came
			if (getActivity() == null) {
				return;
			}
			if (msg.what==1) {
				setListAdapter(categoryMenuAdapter = new CategoryMenuAdapter());
			} else {
				Toast.makeText(getActivity(), "菜單獲取失敗,請下拉刷新重試", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	private class CategoryMenuAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// The count follows the current field, so after a refresh replaces the list,
			// notifyDataSetChanged alone shows the new size.
			return null == categoryMenuList ? 0 : categoryMenuList.size();
		}

		@Override
		public Object getItem(int position) {
			return null == categoryMenuList ? null : categoryMenuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the menu's own id, not its position.
			return null == categoryMenuList ? 0 : categoryMenuList.get(position).categoryMenuId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryMenuViewHolder categoryMenuViewHolder = null;
			// A row is inflated only when the ListView offers none to recycle. The holder stored
			// as the tag saves the findViewById call on reuse.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_main_category_menu_list, parent, false);
				categoryMenuViewHolder = new CategoryMenuViewHolder();
				categoryMenuViewHolder.categoryMenuName = (TextView) convertView.findViewById(R.id.item_main_category_menu_name);
				convertView.setTag(categoryMenuViewHolder);
			} else {
				categoryMenuViewHolder = (CategoryMenuViewHolder) convertView.getTag();
			}
			if(null != categoryMenuList && categoryMenuList.size() != 0){
				categoryMenuViewHolder.categoryMenuName.setText(categoryMenuList.get(position).categoryMenuName);
			}
			return convertView;
		}
	}
	
	private class CategoryMenuViewHolder{
		public TextView categoryMenuName;
	}

}
