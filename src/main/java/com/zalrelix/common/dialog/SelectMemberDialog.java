/*
 * Opens a member picker near the top of the screen. It shows the current user's own row, an
 * optional add row and a list of that user's members from the members table, each with a profile
 * image. onCreate opens the data helpers and loads the relationship strings, then builds the view,
 * wires listeners, sizes the window, fills the header and loads the list, in that order. Tapping a
 * list row closes the dialog and reports the member's user id through selectMember. Tapping the
 * header or add row closes it and passes the clicked view to the listener's onClick.
 */
package com.zalrelix.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.db.MembersDB;
import com.zalrelix.common.db.MembersDBHelper;
import com.zalrelix.common.db.UsersDB;
import com.zalrelix.common.db.UsersDBHelper;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyDisplayUtility;
import com.zalrelix.common.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectMemberDialog extends Dialog implements
		android.view.View.OnClickListener {
	private static String TAG_SelectMemberDialog = "SelectMemberDialog";
	/**
	 * Read only while onCreate builds the view, so setEnable_tv_add must be called before the
	 * dialog is first shown for it to hide the add row.
	 */
	private boolean enable_tv_add = true;

	private Context context;

	private List<HashMap<String, Object>> mData;
	private MyMembersAdapter mAdaptor;

	private String[] str_relationships = null;
	private Resources resource = null;

	private LocalUserDataService mLocalUserDataService;
	private MembersDBHelper mMembersDBHelper;
	private UsersDBHelper mUsersDBHelper;

	private LinearLayout ll_1, ll_add;
	private CircleImageView iv_1;
	private TextView tv_1;
	private ListView lv_members;

	private SelectMemberDialogListener listener;

	public boolean isEnable_tv_add() {
		return enable_tv_add;
	}

	public void setEnable_tv_add(boolean enable_tv_add) {
		this.enable_tv_add = enable_tv_add;
	}

	public SelectMemberDialog(Context context, int theme,
			SelectMemberDialogListener listener) {
		super(context, theme);
		
		this.context = context;
		this.listener = listener;
		enable_tv_add = true;
	}

	/**
	 * Same as the other constructor, but with the app's style_dialog theme.
	 */
	public SelectMemberDialog(Context context, SelectMemberDialogListener listener) {
		super(context, R.style.style_dialog);
		
		this.context = context;
		this.listener = listener;
		enable_tv_add = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initial database
		mLocalUserDataService = new LocalUserDataService(this.context);
		mMembersDBHelper = new MembersDBHelper(context);
		mUsersDBHelper = new UsersDBHelper(context);

		this.resource = context.getResources();
		this.str_relationships = resource
				.getStringArray(R.array.relationship_strings);

		setCustomView();
	}

	private void setCustomView() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_select_member, null);
		setContentView(mView);

		// Order matters: the listeners and window sizing use the views found by setContents, and
		// refreshMembers needs lv_members plus the helpers created in onCreate.
		setContents();
		setListeners();
		setDialogAttributes();
		initView();
		
		refreshMembers(mLocalUserDataService.mCurrentUser.getUserid());
		
	}

	@Override
	public void onClick(View v) {
		// Both the header row and the add row arrive here, and the listener tells them apart by
		// the view it receives.
		this.dismiss();
		listener.onClick(v);
	}

	public void setContents() {
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		iv_1 = (CircleImageView) findViewById(R.id.iv_1);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		if (enable_tv_add == false) {
			ll_add.setVisibility(View.GONE);
		} else {
			ll_add.setVisibility(View.VISIBLE);
		}
		
		lv_members = (ListView) findViewById(R.id.lv_members);
	}

	public void setListeners() {
		ll_1.setOnClickListener(this);
		if (enable_tv_add == true) {
			ll_add.setOnClickListener(this);
		}
		
		lv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The dialog closes first. The tapped position is then stored as the adapter's
				// selection, and that row's member_userid is turned into text and parsed into the
				// int passed to selectMember.
				dismiss();
				mAdaptor.setSelectedItem(arg2);
				mAdaptor.notifyDataSetChanged();
				
				listener.selectMember(Integer.valueOf(
						mData.get(mAdaptor.getSelectedItemId()) 
						.get("member_userid").toString()));
			}
			
		});
	}

	public void initView() {	
		tv_1.setText(mLocalUserDataService.mCurrentUser.getUsername());
		iv_1.displayProfile(mLocalUserDataService.mCurrentUser.getUri_profile());
		
	}

	/**
	 * Rebuilds mData and a new adapter on each call, then resizes the list to fit at most five
	 * rows.
	 */
	public void refreshMembers(int my_userid){
		mData = getData(my_userid);
		mAdaptor = new MyMembersAdapter(context);
		lv_members.setAdapter(this.mAdaptor);
		
		setListViewHeightBasedOnChildren(lv_members);
	}
	
	private List<HashMap<String, Object>> getData(int my_userid){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		
		// 从Members表中读
		MembersDB[] r_members = mMembersDBHelper.readMembers(my_userid);
		for (int i = 0; i < r_members.length; i++) {
			HashMap<String, Object> map  = new HashMap<String, Object>();
			
			map.put("_id", r_members[i].get_id());
			map.put("my_userid", r_members[i].getMy_userid());
			map.put("member_userid", r_members[i].getMember_userid());
			map.put("member_username", r_members[i].getMember_username());
			map.put("member_nickname", r_members[i].getMember_nickname());
			
			// Relationship codes outside the string array fall back to entry 0. With five strings,
			// a stored code of 7 or -1 shows the first string and records 0.
			if (r_members[i].getRelationship() >= 0 && r_members[i].getRelationship() < str_relationships.length) {
				map.put("i_relationship", r_members[i].getRelationship());
				map.put("tv_relationship", str_relationships[ r_members[i].getRelationship()]);
			} else {
				map.put("i_relationship", 0);
				map.put("tv_relationship", str_relationships[ 0]);
			}

			// 从Users表中读联系人的头像URI
			UsersDB r_user = mUsersDBHelper.readUser(r_members[i].getMember_userid());
			// A member with no users row gets the name of a default drawable in place of a profile
			// URI.
			if (r_user == null) {
				map.put("uri_profile", "ic_default_profile");
			} else {
				map.put("uri_profile", r_user.getUri_profile());
			}

			list.add(map);
		}	
		
		return list;
	}
	
	public void setDialogAttributes() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		WindowManager.LayoutParams params = this.getWindow()
				.getAttributes();
		// Gravity is top-left, so x is set to the leftover width, which puts the window's right
		// edge at the screen's right edge. On a 1080-pixel-wide screen the width is 720 and x is
		// 360. Below 480 pixels the width is fixed at 320, so a 400-pixel screen gives x = 80.
		params.gravity= Gravity.TOP | Gravity.LEFT;
		if (dm.widthPixels >= 480) {
			params.x = dm.widthPixels - dm.widthPixels * 2 / 3;
			params.width = dm.widthPixels * 2 / 3;
		} else {
			params.x = dm.widthPixels - 320;
			params.width = 320;
		}
		// The window sits 50 dp below the top, converted to pixels for this screen.
		params.y = MyDisplayUtility.dip2px(context, 50f);
		params.alpha = 0.95f;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.25f;
		this.getWindow().setAttributes(params);
		
		// The list gets the same width as the window so rows fill it.
		ViewGroup.LayoutParams params2 = lv_members.getLayoutParams();
		params2.width = params.width;
		lv_members.setLayoutParams(params2);
	}
	
	/*
	 * 动态设置ListView的高度（最多按5项计算）
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		Adapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Heights are summed for at most five rows, so a longer list scrolls inside a fixed
		// height. measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
		// Three 60-pixel rows with a 2-pixel divider give 60*3 + 2*2 = 184. An empty adapter gives
		// 0, because Math.max stops the divider count from going negative.
		int totalHeight = 0;
        int listAdapter_Count = listAdapter.getCount();
        if (listAdapter_Count >= 5) {
			listAdapter_Count = 5;
		} 
		for (int i = 0, len = listAdapter_Count; i < len; i++) {
			View listItem = listAdapter.getView(i, null,
					listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView
				.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter_Count - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		listView.setLayoutParams(params);
	}
	
	/**
	 * selectMember receives the chosen member's user id, and onClick receives the header or add
	 * row view that was tapped.
	 */
	public static interface SelectMemberDialogListener {
		public boolean selectMember(int which);
		public void onClick(View v);
	};
	
	/**
	 * Holds a row's views in the row's tag, so a recycled row skips the findViewById lookups.
	 */
	public final class ViewHolder {
		public LinearLayout ll_row;
		public CircleImageView iv_profile;
		public TextView tv_names;
	}
	
    private class MyMembersAdapter extends BaseAdapter {  
        private LayoutInflater mInflater = null;
        /**
         * -1 means nothing is selected, in which case getSelectedItem returns null.
         */
        private int selectedItem = -1;// 加个选择标记
        private Context mContext;
        
        private MyMembersAdapter(Context context) {  
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
            this.mContext = context;
        }  
        
        public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}

		public Object getSelectedItem() {
			// The selection is a position in mData, so it points at another member if mData is
			// rebuilt.
			return selectedItem<0?null: mData.get(selectedItem);
		}

		public int getSelectedItemId() {
			return selectedItem;
		}
  
        @Override  
        public int getCount() {  
            //How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return mData.size();  
        }  

        @Override  
        public Object getItem(int position) {  
            // Get the data item associated with the specified position in the data set.  
            //获取数据集中与指定索引对应的数据项
            return mData.get(position);  
        }  

        /**
         * The row id is just the position, so ids shift whenever refreshMembers rebuilds mData.
         */
        @Override  
        public long getItemId(int position) {  
            //Get the row id associated with the specified position in the list.  
            //获取在列表中与指定索引对应的行id
            return position;  
        }


        @Override
        //Get a View that displays the data at the specified position in the data set.  
        // 获取一个在数据集中指定索引的视图来显示数据
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
             
            // 如果缓存convertView为空，则需要创建View  
            if(convertView == null) {  
                holder = new ViewHolder();
                convertView = View.inflate(context.getApplicationContext(), R.layout.dialog_select_member_row, null);
                holder.ll_row = (LinearLayout)convertView.findViewById(R.id.ll_row);
                holder.iv_profile = (CircleImageView)convertView.findViewById(R.id.iv_profile);
                holder.tv_names = (TextView)convertView.findViewById(R.id.tv_names);
             	
             	convertView.setTag(holder);
            }
            else {
                // A recycled row already carries its holder from the branch above.
                holder = (ViewHolder)convertView.getTag();
            }
            
            // The background is set again on every bind, whether the row is new or recycled.
            holder.ll_row.setBackground(context.getResources().getDrawable( R.drawable.selector_linearlayout_noround));

            // Only the username and profile image are shown. The nickname and relationship kept in
            // the map are not used by this adapter.
            holder.tv_names.setText((String) mData.get(position).get("member_username"));
            holder.iv_profile.displayProfile((String) mData.get(position).get("uri_profile"));

            return convertView;
        }
    }
}
