/*
 * Shows a modal product-options dialog where the user picks specifications, tastes and extra
 * materials for one product and then confirms or cancels. The constructor rebuilds the caller's
 * product map into the working map shopSelectedmap, and onCreate runs initView and then initData
 * in that order, because initData calls the adapters that initView creates. The adapters and click
 * listeners share the list fields and change the "isSelected", "isDefault" and "count" keys in
 * their entry maps in place. On confirm the lists are written back into shopSelectedmap, attached
 * as the tag of the clicked view and handed to the caller's listener.
 */
package com.example.toners.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.toners.R;
import com.example.toners.utils.AppUserInfo;
import com.example.toners.utils.AppUtils;
import com.example.toners.utils.Applications;
import com.example.toners.utils.DataUtils;
import com.example.toners.utils.Interface.BundleInterface;
import com.example.toners.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles its own confirm and cancel clicks and reports the result through the listener given to
 * the constructor.
 */
public class ShopSelectedDialog extends Dialog implements android.view.View.OnClickListener {
	BundleInterface listener;
	private View.OnClickListener onClickListener;
	/**
	 * Context kept for Toasts, resources, dp conversion and the loading dialog; the handler does
	 * nothing while it is null.
	 */
	Context con;
	/**
	 * Working map built by Getshopmap, read by initData and returned to the caller on confirm.
	 */
	Map<String, Object> shopSelectedmap = new HashMap<String, Object>();
	/**
	 * These lists start empty but are replaced in initData by the lists stored in shopSelectedmap,
	 * so edits made through the adapters change the entries of that map.
	 */
	List<Map<String,Object>> productSet = new ArrayList<Map<String,Object>>();
	List<Map<String,Object>> group1 = new ArrayList<Map<String,Object>>();
	List<Map<String,Object>> group2 = new ArrayList<Map<String,Object>>();
	List<Map<String,Object>> standard= new ArrayList<Map<String,Object>>();
	List<Map<String,Object>> taste= new ArrayList<Map<String,Object>>();
	List<Map<String,Object>> moreMaterial= new ArrayList<Map<String,Object>>();
	private LoadingDialog loadingDialog;
	/**
	 * Not read or written anywhere in this class.
	 */
	Map<String, Object> group1map=new HashMap<String, Object>();
	private LayoutInflater layoutInflater;
	group1adapter Group1adapter;
	group2adapter Group2adapter;
	tasteadapter Tasteadapter;
	moreMaterialadapter MoreMaterialadapter;
	TextView shop_check ;
	TextView shop_cancel;
	TextView shopselected_price;
	TextView textview_title_product;
	TextView textview_group1;
	TextView textview_group2;
	TextView textview_taste;
	TextView textview_moreMaterial;
	TextView textview_productSet;
	RelativeLayout relative_group1;
	RelativeLayout relative_group2;
	RelativeLayout relative_taste;
	RelativeLayout relative_moreMaterial;
	RelativeLayout relative_productSet;
	LinearLayout linear_group1;
	LinearLayout linear_group2;
	LinearLayout linear_taste;
	LinearLayout linear_moreMaterial;
	LinearLayout linear_productSet;
	GridView group1listview;
	GridView group2listview;
	GridView tastelistview;
	ListView moreMateriallistview;
	GridView productSetlistview;
	/**
	 * The click listener receives the confirm view, with the updated product map as its tag.
	 */
	public ShopSelectedDialog(Context context, Map<String, Object> shopmap, android.view.View.OnClickListener click) {
		super(context, R.style.dialog);
		con = context;
		onClickListener = click;
		layoutInflater = LayoutInflater.from(context);
		// Builds a separate working map here rather than using shopmap directly, so the rebuilt
		// option lists are new maps that the dialog can change without touching the caller's
		// entries.
		shopSelectedmap=Getshopmap(shopmap);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_selected);
		// With this setting, back presses and outside touches do not dismiss the dialog; it closes
		// only through the cancel paths below or a confirm that passes validation.
		this.setCancelable(false);
		// initView must come first because initData uses the views and the four adapters created
		// there.
		initView();
		initData();
	}

   	/**
   	 * Binds every view and installs the adapters and item listeners; any exception stops the
   	 * binding at that point and is only written to the local log, so later views may stay unbound.
   	 */
   	private void initView(){
		try{
		group1listview=(GridView)findViewById(R.id.shopping_group1);
		group2listview=(GridView)findViewById(R.id.shopping_group2);
		tastelistview=(GridView)findViewById(R.id.shopping_taste);
		moreMateriallistview=(ListView)findViewById(R.id.shopping_moreMaterial);
		productSetlistview=(GridView)findViewById(R.id.shopping_productSet);
		shop_check = (TextView) this.findViewById(R.id.shopselected_check);
		shop_cancel = (TextView) this.findViewById(R.id.shopselected_cancel);
		shopselected_price=(TextView) this.findViewById(R.id.shopselected_price);
		textview_title_product=(TextView) this.findViewById(R.id.textview_title_product);
		relative_group1=(RelativeLayout) findViewById(R.id.relative_group1);
		relative_group2=(RelativeLayout) findViewById(R.id.relative_group2);
		relative_taste=(RelativeLayout) findViewById(R.id.relative_taste);
		relative_moreMaterial=(RelativeLayout) findViewById(R.id.relative_moreMaterial);
		relative_productSet=(RelativeLayout) findViewById(R.id.relative_productSet);
		linear_group1=(LinearLayout) findViewById(R.id.linear_group1);
		linear_group2=(LinearLayout) findViewById(R.id.linear_group2);
		linear_taste=(LinearLayout) findViewById(R.id.linear_taste);
		linear_moreMaterial=(LinearLayout) findViewById(R.id.linear_moreMaterial);
		linear_productSet=(LinearLayout) findViewById(R.id.linear_productSet);
		shop_check.setOnClickListener(this);
		shop_cancel.setOnClickListener(this);
		Group1adapter = new group1adapter();
		group1listview.setAdapter(Group1adapter);
		// Group 1 is single-choice: a tap marks only that position as selected and then recomputes
		// the price.
		group1listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

        	public void onItemClick(AdapterView<?> parent,android.view.View view, int position, long rowId)
            {
        		// Rewrites every entry, so after a tap exactly one entry holds "1"; for example,
        		// tapping position 2 of 4 gives "0","0","1","0".
        		for(int i=0;i<group1.size();i++)
        		{
        			if(i==position)
        			{
        				group1.get(i).put("isSelected", "1");
        			}else
        			{
        				group1.get(i).put("isSelected", "0");
        			}
        		}
        		Group1adapter.notifyDataSetChanged();
        		// Must run after the flags are updated, because setstandard reads them to find the
        		// matching standard.
        		setstandard();
            }
        });
		Group2adapter = new group2adapter();
		group2listview.setAdapter(Group2adapter);
		group2listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

        	public void onItemClick(AdapterView<?> parent,android.view.View view, int position, long rowId)
            {
        		for(int i=0;i<group2.size();i++)
        		{
        			if(i==position)
        			{
        				group2.get(i).put("isSelected", "1");
        			}else
        			{
        				group2.get(i).put("isSelected", "0");
        			}
        		}
        		Group2adapter.notifyDataSetChanged();
        		setstandard();
            }
        });
		Tasteadapter=new tasteadapter();
		tastelistview.setAdapter(Tasteadapter);
		// Taste is multi-choice: a tap flips only the tapped entry between "1" and "0", leaves the
		// others as they are and does not change the price.
		tastelistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

        	public void onItemClick(AdapterView<?> parent,android.view.View view, int position, long rowId)
            {
        		// The loop visits every index but acts only where i equals position, so one entry
        		// changes per tap.
        		for(int i=0;i<taste.size();i++)
        		{
        			if(i==position)
        			{
        				if("1".equals(DataUtils.getObjectFromMapDataToString(taste.get(i), "isSelected")))
        				{
        					taste.get(i).put("isSelected", "0");
        				}else
        				{
        					taste.get(i).put("isSelected", "1");
        				}
        			}
        		}
        		Tasteadapter.notifyDataSetChanged();
        	
            }
        });
		MoreMaterialadapter = new moreMaterialadapter();
		moreMateriallistview.setAdapter(MoreMaterialadapter);	
		// The product-set adapter is not stored in a field, so initData does not refresh it; it
		// shows whatever productSet holds when the grid first asks for rows.
		productSetlistview.setAdapter(new productSetadapter());
		textview_group1=(TextView)findViewById(R.id.textview_group1);
		// A tap on the group 1 title cancels the whole dialog without reporting a result.
		textview_group1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopSelectedDialog.this.cancel();
            }
        });
		textview_group2=(TextView)findViewById(R.id.textview_group2);
		textview_taste=(TextView)findViewById(R.id.textview_taste);
		textview_moreMaterial=(TextView)findViewById(R.id.textview_moreMaterial);
		textview_productSet=(TextView)findViewById(R.id.textview_productSet);
		}catch(Exception e){
			// The "120=" prefix marks log lines written when view setup fails.
			Applications.WriteLocalLog("120="+e.getMessage());
		}
	}
	/**
	 * Shows the shared revoke dialog; only a click on its dialog_revoke_confrim button cancels
	 * this dialog, and any other view id is ignored.
	 */
	private void cmprevokepssswd()
	{
		AppDialog.showRevokeDialog(con, new View.OnClickListener() {
				public void onClick(View view) {
						switch (view.getId()) {
							case R.id.dialog_revoke_confrim:
								ShopSelectedDialog.this.cancel();
								break;
						}
							}
					    },
						null);
		}
	/**
	 * Builds a key from the selected group 1 and group 2 attribute ids, marks the standard whose
	 * "ids" equals it as default and shows that standard's price.
	 */
	private void setstandard(){
		// Stays empty when nothing is selected in either group, and then matches only a standard
		// whose "ids" is also empty.
		String ids="";
		// Takes the first selected group 1 entry, run through AppUtils.strToint, as the first part
		// of the key.
		if(DataUtils.GetObjectCanData(group1)){
			for(int i=0;i<group1.size();i++)
			{
				if("1".equals(DataUtils.getObjectFromMapDataToString(group1.get(i), "isSelected")))
				{
					ids=AppUtils.strToint(
							DataUtils.getObjectFromMapDataToString(group1.get(i), "attributeId"));
					break;
				}
			}
		}
		// Adds the first selected group 2 id, joined with "_" only if group 1 gave a part; for
		// example, group 1 id 12 and group 2 id 34 give "12_34", while group 2 alone gives "34".
		if(DataUtils.GetObjectCanData(group2)){
			for(int i=0;i<group2.size();i++)
			{
				if("1".equals(DataUtils.getObjectFromMapDataToString(group2.get(i), "isSelected")))
				{
					if(ids.length()>0)
					{
						ids=ids+"_"+DataUtils.getObjectIntFromMapData(group2.get(i), "attributeId");
					}
					else
					{
						ids=ids+DataUtils.getObjectIntFromMapData(group2.get(i), "attributeId");
					}
					break;
				}
			}
		}
		// Reset first, so "￥0" remains when no standard matches the key.
		shopselected_price.setText("￥0");
		if(DataUtils.GetObjectCanData(standard)){
			for(int i=0;i<standard.size();i++)
			{
				// Every standard is rewritten, so only entries whose "ids" equals the key keep
				// "isDefault" as "1"; if several match, the last one's price is the one left
				// showing.
				if(ids.equals(DataUtils.getObjectFromMapDataToString(standard.get(i), "ids")))
				{
					standard.get(i).put("isDefault", "1");
					shopselected_price.setText("￥"+DataUtils.getObjectFromMapDataToString(standard.get(i), "price"));
				}else
				{
					standard.get(i).put("isDefault", "0");
				}
			}
		}else{
			// An empty or missing standard list shows the currency sign alone, which differs from
			// the "￥0.00" that initData shows in the same case.
			shopselected_price.setText("￥");
		}
	}
	/**
	 * Loads the option lists from the working map, hides every section and then shows only the
	 * sections that have data, and sets the starting price; an exception stops the work and is
	 * logged with the "121=" prefix.
	 */
	private void initData() {
		try{
		textview_title_product.setText(DataUtils.getObjectFromMapDataToString(shopSelectedmap, "productName"));
		// These casts assume the values stored under these keys are lists of maps; a value of
		// another type throws ClassCastException, which the catch below logs.
		productSet=(List<Map<String, Object>>) DataUtils.getObjectMapData(shopSelectedmap, "productSet");
		group1=(List<Map<String, Object>>) DataUtils.getObjectMapData(shopSelectedmap, "group1");
		group2=(List<Map<String, Object>>) DataUtils.getObjectMapData(shopSelectedmap, "group2");
		taste=(List<Map<String, Object>>) DataUtils.getObjectMapData(shopSelectedmap, "taste");
		moreMaterial=(List<Map<String, Object>>) DataUtils.getObjectMapData(shopSelectedmap, "moreMaterial");
		standard=(List<Map<String, Object>>) DataUtils.getObjectMapData(shopSelectedmap, "standard");
		
		// Everything is hidden first so that only sections whose lists hold data become visible
		// below.
		group1listview.setVisibility(View.GONE);
		group2listview.setVisibility(View.GONE);
		tastelistview.setVisibility(View.GONE);
		moreMateriallistview.setVisibility(View.GONE);
		textview_group1.setVisibility(View.GONE);
		textview_group2.setVisibility(View.GONE);
		textview_taste.setVisibility(View.GONE);
		textview_moreMaterial.setVisibility(View.GONE);
		productSetlistview.setVisibility(View.GONE);
		textview_productSet.setVisibility(View.GONE);
		
		relative_group1.setVisibility(View.GONE);
		relative_group2.setVisibility(View.GONE);
		relative_taste.setVisibility(View.GONE);
		relative_moreMaterial.setVisibility(View.GONE);
		relative_productSet.setVisibility(View.GONE);

		linear_group1.setVisibility(View.GONE);
		linear_group2.setVisibility(View.GONE);
		linear_taste.setVisibility(View.GONE);
		linear_moreMaterial.setVisibility(View.GONE);
		linear_productSet.setVisibility(View.GONE);
		// A non-empty productSet takes precedence: only the product-set section is shown and the
		// group, taste and extra-material sections stay hidden.
		if(DataUtils.GetObjectCanData(productSet)){
			group1listview.setVisibility(View.GONE);
			group2listview.setVisibility(View.GONE);
			tastelistview.setVisibility(View.GONE);
			moreMateriallistview.setVisibility(View.GONE);
			textview_group1.setVisibility(View.GONE);
			textview_group2.setVisibility(View.GONE);
			textview_taste.setVisibility(View.GONE);
			textview_moreMaterial.setVisibility(View.GONE);

			relative_productSet.setVisibility(View.VISIBLE);
			linear_productSet.setVisibility(View.VISIBLE);
			productSetlistview.setVisibility(View.VISIBLE);
			textview_productSet.setVisibility(View.VISIBLE);
		}else{
			
			if(DataUtils.GetObjectCanData(group1)){

			relative_group1.setVisibility(View.VISIBLE);
			// three items per row, 38dp per row
			int namelen;
			// Ceiling division gives the number of grid rows at three items per row; for example,
			// 7 entries give 7/3 = 2, and the remainder 1 adds a row, so 3.
			namelen=group1.size()/3;
			if(group1.size()%3!=0){
				namelen=namelen+1;
			}
			ViewGroup.LayoutParams lp = linear_group1.getLayoutParams();
			// The container height is fixed to rows times 38dp, so three rows of 7 entries take
			// 114dp converted to pixels.
			lp.height=AppUserInfo.dip2px(con, 38.0F)*namelen;
			linear_group1.setLayoutParams(lp);
			linear_group1.setVisibility(View.VISIBLE);
			group1listview.setVisibility(View.VISIBLE);
			textview_group1.setVisibility(View.VISIBLE);
			}
			if(DataUtils.GetObjectCanData(group2)){
				int namelen;
				namelen=group2.size()/3;
				if(group2.size()%3!=0){
					namelen=namelen+1;
				}
				ViewGroup.LayoutParams lp = linear_group2.getLayoutParams();
				lp.height=AppUserInfo.dip2px(con, 38.0F)*namelen;
				linear_group2.setLayoutParams(lp);
				relative_group2.setVisibility(View.VISIBLE);
				linear_group2.setVisibility(View.VISIBLE);
				group2listview.setVisibility(View.VISIBLE);
				textview_group2.setVisibility(View.VISIBLE);
			}
			if(DataUtils.GetObjectCanData(taste)){
				int namelen;
				namelen=taste.size()/3;
				if(taste.size()%3!=0){
					namelen=namelen+1;
				}
				ViewGroup.LayoutParams lp = linear_taste.getLayoutParams();
				lp.height=AppUserInfo.dip2px(con, 38.0F)*namelen;
				linear_taste.setLayoutParams(lp);
				relative_taste.setVisibility(View.VISIBLE);
				linear_taste.setVisibility(View.VISIBLE);
				tastelistview.setVisibility(View.VISIBLE);
				textview_taste.setVisibility(View.VISIBLE);
			}
			// The extra-material list is shown without a computed height, unlike the three grids
			// above.
			if(DataUtils.GetObjectCanData(moreMaterial)){
				relative_moreMaterial.setVisibility(View.VISIBLE);
				linear_moreMaterial.setVisibility(View.VISIBLE);
				moreMateriallistview.setVisibility(View.VISIBLE);
				textview_moreMaterial.setVisibility(View.VISIBLE);
			   }
			if(DataUtils.GetObjectCanData(group1)){
				DataUtils.GetObjectCanData(group2);
			}
		}
		// Shows the price of the standard marked "isDefault" = "1"; the loop does not stop at a
		// match, so the last default wins, and if none is default the price text is left
		// unchanged.
		if(DataUtils.GetObjectCanData(standard)){
			 for(int s=0;s<standard.size();s++){
				   if("1".equals(DataUtils.getObjectFromMapDataToString(standard.get(s),"isDefault")))
				   {
					   shopselected_price.setText("￥"+DataUtils.getObjectFromMapDataToString(standard.get(s),"price"));
				   }
			   }
		}else{
			// Used only when there is no standard list or it is empty.
			shopselected_price.setText("￥0.00");
		}			
		// Refreshes the four stored adapters so the grids pick up the lists loaded above; the
		// product-set adapter is not among them.
		Group1adapter.notifyDataSetChanged();
		Group2adapter.notifyDataSetChanged();
		Tasteadapter.notifyDataSetChanged();
		MoreMaterialadapter.notifyDataSetChanged();
		}catch(Exception e){
			Applications.WriteLocalLog("121="+e.getMessage());
		}
		
	}
	/**
	 * Adds one to or takes one from an extra material's count and keeps "isSelected" in step with
	 * it; an index outside the list is ignored.
	 */
	private void moreMaterialaddshop(int index,int addorreduce){
		if(moreMaterial!=null&&moreMaterial.size()>index)
		{
			int count=DataUtils.getObjectIntFromMapData(moreMaterial.get(index), "count");
			// Any value other than 1 counts as a reduce request.
			if(1==addorreduce){
				count++;
			}else
			{
				// Clamped at zero, so taking one from a count of 0 leaves it at 0.
				count--;
				if(count<0)
				{
					count=0;
				}
			}
			
			// Stored as a string, although getView seeds missing counts with an Integer 0; both
			// forms are read back through DataUtils.
			moreMaterial.get(index).put("count", count+"");
			// Selection follows the count: going from 1 to 0 with reduce sets "isSelected" to "0",
			// and any positive count sets "1".
			if(count>0)
			{
				moreMaterial.get(index).put("isSelected", "1");
			}else
			{
				moreMaterial.get(index).put("isSelected", "0");
			}
			MoreMaterialadapter.notifyDataSetChanged();
		}
	}
	/**
	 * Feeds the extra-material list, one row per entry, with add and reduce controls that call
	 * moreMaterialaddshop.
	 */
	private class moreMaterialadapter extends BaseAdapter{

		/**
		 * Returns 0 for a null list, so the list view can be set up before initData assigns the
		 * data.
		 */
		public int getCount() {
			int count=0;
			if(null!=moreMaterial&&moreMaterial.size()>0)
			{
				count=moreMaterial.size();
	    	}
			return count;
		}

		/**
		 * Returns null for every position, and getItemId below returns 0 for every position.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses the row's holder through the view tag when a recycled view is passed in, and
		 * otherwise inflates a new row and tags it.
		 */
		public View getView(int position, View convertView,ViewGroup parent) {
			moreMaterialholder holder=null;
			// Captured as a final copy so the click listeners below act on this row's position.
			final int itemnumbers=position;
			if(convertView !=null)
			{
				holder=(moreMaterialholder)convertView.getTag();
			}else
			{
				holder =new moreMaterialholder();
				convertView=layoutInflater.inflate(R.layout.show_selected_morematerial, null);
				holder.name=(TextView)convertView.findViewById(R.id.moreMaterial_name);
				holder.id=(TextView)convertView.findViewById(R.id.moreMaterial_id);
				holder.isSelected=(TextView)convertView.findViewById(R.id.moreMaterial_isSelected);
				holder.price=(TextView)convertView.findViewById(R.id.moreMaterial_price);
				holder.item_moreMaterial_reduce=(ImageView)convertView.findViewById(R.id.item_moreMaterial_reduce);
				holder.item_moreMaterial_number=(TextView)convertView.findViewById(R.id.item_moreMaterial_number);
				holder.item_moreMaterial_add=(ImageView)convertView.findViewById(R.id.item_moreMaterial_add);
				convertView.setTag(holder);
			}
			
			// A missing "count" is seeded with 0 in the shared entry so the number view and the
			// check below have a value.
			Map<String,Object> map=moreMaterial.get(position);
			if(!map.containsKey("count"))
			{
				map.put("count", 0);
			}
			try
			{
				holder.name.setText(DataUtils.getObjectFromMapDataToString(map, "name"));
				holder.id.setText(DataUtils.getObjectFromMapDataToString(map, "id"));
				holder.isSelected.setText(DataUtils.getObjectFromMapDataToString(map, "isSelected"));
				holder.price.setText("￥"+DataUtils.getObjectFromMapDataToString(map, "price"));
				holder.item_moreMaterial_number.setText(DataUtils.getObjectFromMapDataToString(map, "count"));
				// The add button is hidden once the count is above zero, so only reduce and the
				// name remain for changing the amount.
				if(DataUtils.getObjectIntFromMapData(map, "count")>0)
				{
					holder.item_moreMaterial_add.setVisibility(View.GONE);
				}else
				{
					holder.item_moreMaterial_add.setVisibility(View.VISIBLE);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The listeners are set again on every bind, so a recycled row always acts on its
			// current position.
			holder.item_moreMaterial_add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					moreMaterialaddshop(itemnumbers,1);
				}
			});
			holder.item_moreMaterial_reduce.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					moreMaterialaddshop(itemnumbers,0);
				}
			});
			// A tap on the name works like the add button.
			holder.name.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					moreMaterialaddshop(itemnumbers,1);
				}
			});
			return convertView;
		}
		
	}
    /**
     * Caches the views of one extra-material row; it is stored as the row's tag.
     */
    private class moreMaterialholder{
    	TextView name;
    	TextView id;
    	TextView isSelected;
    	TextView price;
    	
    	ImageView item_moreMaterial_add;
    	TextView item_moreMaterial_number;
    	ImageView item_moreMaterial_reduce;
    }
	/**
	 * Feeds the product-set grid with the name, id, isSelected and group values of each entry,
	 * using the view ids of the extra-material row.
	 */
	private class productSetadapter extends BaseAdapter{

		public int getCount() {
			int count=0;
			if(null!=productSet&&productSet.size()>0)
			{
				count=productSet.size();
	    	}
			return count;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView,ViewGroup parent) {
			productSetholder holder=null;
			if(convertView !=null)
			{
				holder=(productSetholder)convertView.getTag();
			}else
			{
				holder =new productSetholder();
				convertView=layoutInflater.inflate(R.layout.show_selected_productset, null);
				holder.name=(TextView)convertView.findViewById(R.id.moreMaterial_name);
				holder.id=(TextView)convertView.findViewById(R.id.moreMaterial_id);
				holder.isSelected=(TextView)convertView.findViewById(R.id.moreMaterial_isSelected);
				holder.group=(TextView)convertView.findViewById(R.id.moreMaterial_group);
				convertView.setTag(holder);
			}
			
			Map<String,Object> map=productSet.get(position);
			try
			{
				holder.name.setText(DataUtils.getObjectFromMapDataToString(map, "name"));
				holder.id.setText(DataUtils.getObjectFromMapDataToString(map, "id"));
				// The "isSelected" and "group" values are shown behind a "￥" prefix.
				holder.isSelected.setText("￥"+DataUtils.getObjectFromMapDataToString(map, "isSelected"));
				holder.group.setText("￥"+DataUtils.getObjectFromMapDataToString(map, "group"));
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	
    private class productSetholder{
    	TextView name;
    	TextView id;
    	TextView isSelected;
    	TextView group;
    }
	/**
	 * Feeds the taste grid using the group row layout: the name goes in the name view, the id in
	 * the number view and the flag in the money view.
	 */
	private class tasteadapter extends BaseAdapter{

		public int getCount() {
			int count=0;
			if(null!=taste&&taste.size()>0)
			{
				count=taste.size();
	    	}
			return count;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView,ViewGroup parent) {
			tasteholder holder=null;
			if(convertView !=null)
			{
				holder=(tasteholder)convertView.getTag();

			}else
				{
				holder =new tasteholder();
				convertView=layoutInflater.inflate(R.layout.show_selected_group1, null);
				holder.name=(TextView)convertView.findViewById(R.id.dialog_shopgroup1name);
				holder.id=(TextView)convertView.findViewById(R.id.dialog_shopgroup1number);
				holder.isSelected=(TextView)convertView.findViewById(R.id.dialog_shopgroup1money);
				convertView.setTag(holder);
				}
			
			Map<String,Object> map=taste.get(position);
			try
			{
				holder.name.setText(DataUtils.getObjectFromMapDataToString(map, "name"));
				holder.id.setText(DataUtils.getObjectFromMapDataToString(map, "id"));
				holder.isSelected.setText(DataUtils.getObjectFromMapDataToString(map, "isSelected"));
                // Only the name view changes colour here, whereas the group adapters colour the
                // whole row.
                if("1".equals(DataUtils.getObjectFromMapDataToString(map, "isSelected"))){       
                	holder.name.setBackgroundResource(R.color.list_text_selected_bg);
				}
                else{
                	holder.name.setBackgroundResource(R.color.list_text_bg);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
    private class tasteholder{
    	TextView name;
    	TextView id;
    	TextView isSelected;
    }
	
	/**
	 * Feeds the group 1 grid; the selected entry's row gets the selected background colour.
	 */
	private class group1adapter extends BaseAdapter{

		public int getCount() {
			int count=0;
			if(null!=group1&&group1.size()>0)
			{
				count=group1.size();
	    	}
			return count;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView,ViewGroup parent) {
			group1holder holder=null;
			if(convertView !=null)
			{
				holder=(group1holder)convertView.getTag();

			}else
				{
				holder =new group1holder();
				convertView=layoutInflater.inflate(R.layout.show_selected_group1, null);
				// View ids map to values as follows: the name view shows attributeName, the money
				// view shows attributeId and the number view shows isSelected, as the setText
				// calls below confirm.
				holder.attributeId=(TextView)convertView.findViewById(R.id.dialog_shopgroup1name);
				holder.attributeName=(TextView)convertView.findViewById(R.id.dialog_shopgroup1money);
				holder.isSelected=(TextView)convertView.findViewById(R.id.dialog_shopgroup1number);
				convertView.setTag(holder);
				}
			
			Map<String,Object> map=group1.get(position);
			try
			{
				holder.attributeId.setText(DataUtils.getObjectFromMapDataToString(map, "attributeName"));
				holder.attributeName.setText(DataUtils.getObjectFromMapDataToString(map, "attributeId"));
				holder.isSelected.setText(DataUtils.getObjectFromMapDataToString(map, "isSelected"));
                // The colour follows the "isSelected" flag that the item click listener writes, so
                // notifyDataSetChanged repaints the new choice.
                if("1".equals(DataUtils.getObjectFromMapDataToString(map, "isSelected"))){       
                	convertView.setBackgroundColor(con.getResources().getColor(R.color.list_text_selected_bg));
				}
                else{
                	convertView.setBackgroundColor(con.getResources().getColor(R.color.list_text_bg));
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
    private class group1holder{
    	TextView attributeId;
    	TextView attributeName;
    	TextView isSelected;
    }
    
    /**
     * Same binding and colouring as group1adapter, but it reads group2.
     */
    private class group2adapter extends BaseAdapter{

		public int getCount() {
			int count=0;
			if(null!=group2&&group2.size()>0)
			{
				count= group2.size();
	    	}
			return count;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView,ViewGroup parent) {
			group2holder holder=null;
			if(convertView !=null)
			{
				holder=(group2holder)convertView.getTag();

			}else
				{
				holder =new group2holder();
				convertView=layoutInflater.inflate(R.layout.show_selected_group1, null);
				holder.attributeId=(TextView)convertView.findViewById(R.id.dialog_shopgroup1name);
				holder.attributeName=(TextView)convertView.findViewById(R.id.dialog_shopgroup1money);
				holder.isSelected=(TextView)convertView.findViewById(R.id.dialog_shopgroup1number);
				convertView.setTag(holder);
				}
			
			Map<String,Object> map=group2.get(position);
			try
			{
				holder.attributeId.setText(DataUtils.getObjectFromMapDataToString(map, "attributeName"));
				holder.attributeName.setText(DataUtils.getObjectFromMapDataToString(map, "attributeId"));
				holder.isSelected.setText(DataUtils.getObjectFromMapDataToString(map, "isSelected"));
                if("1".equals(DataUtils.getObjectFromMapDataToString(map, "isSelected"))){       
                	convertView.setBackgroundColor(con.getResources().getColor(R.color.list_text_selected_bg));
				}
                else{
                	convertView.setBackgroundColor(con.getResources().getColor(R.color.list_text_bg));
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
   	}
	
    private class group2holder{
    	TextView attributeId;
    	TextView attributeName;
    	TextView isSelected;
    }
    
	/**
	 * Message codes understood by myhandler.
	 */
	public static final int HANDLER_DIALOG_SHOW = 1001;
	public static final int HANDLER_DIALOG_CLOSE = 1002;
	public static final int HANDLER_HTTP_RESULT = 1003;
	public static final int HANDLER_NETWORK_EXCEPTION = 1004;
	
	/**
	 * Created without a Looper argument, so it runs on the Looper of the thread that builds the
	 * dialog; messages arriving after con is null are ignored.
	 */
	protected Handler myhandler=new Handler(){
		public void handleMessage(Message msg){
			if(con!=null){
				switch(msg.what){
				case HANDLER_DIALOG_SHOW:
					// Opens a new loading dialog only when none exists or the current one is not
					// showing, which avoids stacking loading dialogs.
					if (loadingDialog == null || loadingDialog.isShowing() == false)
					{
						loadingDialog = new LoadingDialog(con, "正在加载，请稍后...");
						loadingDialog.show();
					}
					break;
				// Clearing the reference after Destroy lets the next show message create a new
				// one.
				case HANDLER_DIALOG_CLOSE:
					if (loadingDialog != null)
					{
						loadingDialog.Destroy();
						loadingDialog = null;
					}
					break;
				case HANDLER_NETWORK_EXCEPTION:
					Toast.makeText(con, "网络异常！", Toast.LENGTH_SHORT).show();
					break;
				case HANDLER_HTTP_RESULT:
					// A result message shows its payload's toString as a Toast and ignores a null
					// payload.
					if(msg.obj!=null){
						Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}
	};
	/**
	 * Confirm checks that a specification was chosen and then hands back the edited map; cancel
	 * just closes the dialog.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.shopselected_check:
				// Set true once any group 1 or group 2 entry reads 1 for "isSelected" through
				// DataUtils.getObjectIntFromMapData.
				boolean isselectgroup=false;
				boolean group1isnull=false;
				if(group1!=null && group1.size()>0)
				{
					for(int j=0;j<group1.size();j++)
					{
						if(1==DataUtils.getObjectIntFromMapData(group1.get(j), "isSelected")){
							isselectgroup=true;
							break;
						}
					}
				}else
				{
					group1isnull=true;
				}
				boolean group2isnull=false;
				// Group 2 is checked only if nothing was found in group 1, so group2isnull stays
				// false whenever group 1 already has a selection.
				if(!isselectgroup)
				{				
					if(group2!=null && group2.size()>0)
					{
						for(int j=0;j<group2.size();j++)
						{
							if(1==DataUtils.getObjectIntFromMapData(group2.get(j), "isSelected")){
								isselectgroup=true;
								break;
							}
						}
					}else
					{
						group2isnull=true;
					}
				}
				// only blocks when group1 has entries, none is selected and group2 is empty
				if(!isselectgroup&& !group1isnull && group2isnull)
				{
					Toast.makeText(con, "请你选择规格!", Toast.LENGTH_SHORT).show();
				}else
				{
					// Writes the current list references back so the caller sees the selections,
					// counts and default standard changed in the dialog.
					shopSelectedmap.put("productSet", productSet);
			    	shopSelectedmap.put("group1", group1);
			    	shopSelectedmap.put("group2", group2);
			    	shopSelectedmap.put("taste", taste);
			    	shopSelectedmap.put("moreMaterial", moreMaterial);
			    	shopSelectedmap.put("standard", standard);
					// The result travels as the tag of the confirm view, so the listener must read
					// v.getTag() to get the product map.
					v.setTag(shopSelectedmap);
					onClickListener.onClick(v);
					// Cancel runs after the listener returns, so the listener still sees the
					// dialog as open.
					ShopSelectedDialog.this.cancel();
				}
				break;
			case R.id.shopselected_cancel:
				ShopSelectedDialog.this.cancel();
				break;
		}
	}
	/**
	 * Builds a new map from the caller's product map: plain fields are copied, the option lists
	 * are rebuilt entry by entry, and a null input gives an empty map.
	 */
	private Map<String, Object> Getshopmap(Map<String, Object> shopmaptmp)
	{
		Map<String, Object> shopmap=new HashMap<String, Object>();
		if(shopmaptmp!=null)
		{
			shopmap.put("picture", DataUtils.getObjectStringMapData(shopmaptmp,"picture"));
			shopmap.put("productTypeId", DataUtils.getObjectStringMapData(shopmaptmp,"productTypeId"));
			shopmap.put("productCode", DataUtils.getObjectStringMapData(shopmaptmp,"productCode"));
			shopmap.put("productTypeName", DataUtils.getObjectStringMapData(shopmaptmp,"productTypeName"));
			shopmap.put("bigImg", DataUtils.getObjectStringMapData(shopmaptmp,"bigImg"));
			shopmap.put("productName", DataUtils.getObjectStringMapData(shopmaptmp,"productName"));
			shopmap.put("productPrice", DataUtils.getObjectStringMapData(shopmaptmp,"productPrice"));
			shopmap.put("productId", DataUtils.getObjectStringMapData(shopmaptmp,"productId"));
			shopmap.put("productNumber", DataUtils.getObjectStringMapData(shopmaptmp,"productNumber"));
			// "id", "count" and "price" repeat productId, productNumber and productPrice under
			// shorter keys.
			shopmap.put("id", DataUtils.getObjectStringMapData(shopmaptmp,"productId"));
			shopmap.put("count", DataUtils.getObjectStringMapData(shopmaptmp,"productNumber"));
			shopmap.put("price", DataUtils.getObjectStringMapData(shopmaptmp,"productPrice"));
			
			List<Map<String, Object>> group1var= new ArrayList<Map<String, Object>>();
			// These keys are copied only when present, so a missing key stays absent rather than
			// being stored as null.
			if(shopmaptmp.containsKey("groupmemo"))
			{
				shopmap.put("groupmemo", DataUtils.getObjectStringMapData(shopmaptmp,"groupmemo"));
			}
			if(shopmaptmp.containsKey("tastememo"))
			{
				shopmap.put("tastememo", DataUtils.getObjectStringMapData(shopmaptmp,"tastememo"));
			}
			if(shopmaptmp.containsKey("productSet"))
			{
				// productSet is passed through DataUtils.getObjectStringMapData without being
				// rebuilt, unlike the lists below.
				shopmap.put("productSet", DataUtils.getObjectStringMapData(shopmaptmp,"productSet"));
			}
			if(shopmaptmp.containsKey("standard"))
			{
				// Each standard becomes a new map holding only id, ids, isDefault and price, with
				// id turned into a string through its integer value.
				group1var= new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> standardtmpbar=(List<Map<String, Object>>) DataUtils.getObjectStringMapData(shopmaptmp,"standard");
				for(int i=0;i<standardtmpbar.size();i++)
				{
					Map<String, Object> maptmp=new HashMap<String, Object>();
					maptmp.put("id", DataUtils.getObjectIntFromMapData(standardtmpbar.get(i), "id")+"");
					maptmp.put("ids", DataUtils.getObjectFromMapDataToString(standardtmpbar.get(i), "ids"));
					maptmp.put("isDefault", DataUtils.getObjectFromMapDataToString(standardtmpbar.get(i), "isDefault"));
					// Price is copied only when present, so a standard without one has no "price"
					// key in the copy.
					if(standardtmpbar.get(i).containsKey("price"))
					{
						maptmp.put("price", DataUtils.getObjectFromMapDataToString(standardtmpbar.get(i), "price"));
					}
					group1var.add(maptmp);
				}
				if(group1var!=null)
				{
					shopmap.put("standard", group1var);
				}
			}
			if(shopmaptmp.containsKey("moreMaterial"))
			{
				group1var= new ArrayList<Map<String, Object>>();
				// Extra materials keep id, name and isSelected, plus price and count only when the
				// source has them; getView later seeds a missing count with 0.
				List<Map<String, Object>> moreMaterialtmpbar=(List<Map<String, Object>>) DataUtils.getObjectStringMapData(shopmaptmp,"moreMaterial");
				for(int i=0;i<moreMaterialtmpbar.size();i++)
				{
					Map<String, Object> maptmp=new HashMap<String, Object>();
					maptmp.put("id", DataUtils.getObjectIntFromMapData(moreMaterialtmpbar.get(i), "id")+"");
					maptmp.put("name", DataUtils.getObjectFromMapDataToString(moreMaterialtmpbar.get(i), "name"));
					maptmp.put("isSelected", DataUtils.getObjectFromMapDataToString(moreMaterialtmpbar.get(i), "isSelected"));
					if(moreMaterialtmpbar.get(i).containsKey("price"))
					{
						maptmp.put("price", DataUtils.getObjectFromMapDataToString(moreMaterialtmpbar.get(i), "price"));
					}
					if(moreMaterialtmpbar.get(i).containsKey("count"))
					{
						maptmp.put("count", DataUtils.getObjectFromMapDataToString(moreMaterialtmpbar.get(i), "count"));
					}
					group1var.add(maptmp);
				}
				if(group1var!=null)
				{
					shopmap.put("moreMaterial", group1var);
				}
			}
			if(shopmaptmp.containsKey("taste"))
			{
				group1var= new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> tastetmpbar=(List<Map<String, Object>>) DataUtils.getObjectStringMapData(shopmaptmp,"taste");
				for(int i=0;i<tastetmpbar.size();i++)
				{
					Map<String, Object> maptmp=new HashMap<String, Object>();
					maptmp.put("id", DataUtils.getObjectIntFromMapData(tastetmpbar.get(i), "id")+"");
					maptmp.put("name", DataUtils.getObjectFromMapDataToString(tastetmpbar.get(i), "name"));
					maptmp.put("isSelected", DataUtils.getObjectFromMapDataToString(tastetmpbar.get(i), "isSelected"));
					group1var.add(maptmp);
				}
				if(group1var!=null)
				{
					shopmap.put("taste", group1var);
				}
			}
			if(shopmaptmp.containsKey("group1"))
			{
				// Group entries keep only attributeId, as a string made from its integer value,
				// attributeName and isSelected; setstandard and the adapters read exactly these
				// keys.
				group1var= new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> group1tmpvar=(List<Map<String, Object>>) DataUtils.getObjectStringMapData(shopmaptmp,"group1");
				for(int i=0;i<group1tmpvar.size();i++)
				{
					Map<String, Object> maptmp=new HashMap<String, Object>();
					maptmp.put("attributeId", DataUtils.getObjectIntFromMapData(group1tmpvar.get(i), "attributeId")+"");
					maptmp.put("attributeName", DataUtils.getObjectFromMapDataToString(group1tmpvar.get(i), "attributeName"));
					maptmp.put("isSelected", DataUtils.getObjectFromMapDataToString(group1tmpvar.get(i), "isSelected"));
					group1var.add(maptmp);
				}
				if(group1var!=null)
				{
					shopmap.put("group1", group1var);
				}
			}
			if(shopmaptmp.containsKey("group2"))
			{
				group1var= new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> group2tmpvar=(List<Map<String, Object>>) DataUtils.getObjectStringMapData(shopmaptmp,"group2");
				for(int i=0;i<group2tmpvar.size();i++)
				{
					Map<String, Object> maptmp=new HashMap<String, Object>();
					maptmp.put("attributeId", DataUtils.getObjectIntFromMapData(group2tmpvar.get(i), "attributeId")+"");
					maptmp.put("attributeName", DataUtils.getObjectFromMapDataToString(group2tmpvar.get(i), "attributeName"));
					maptmp.put("isSelected", DataUtils.getObjectFromMapDataToString(group2tmpvar.get(i), "isSelected"));
					group1var.add(maptmp);
				}
				if(group1var!=null)
				{
					shopmap.put("group2", group1var);
				}
			}
			// activityInfo is copied as is when present and is not read anywhere else in this
			// class.
			if(shopmaptmp.containsKey("activityInfo"))
			{
				shopmap.put("activityInfo", DataUtils.getObjectStringMapData(shopmaptmp,"activityInfo"));
			}
			
		}
		// Returns a new map even when the input is null, so shopSelectedmap is never null.
		return shopmap;
	}
}
