/*
 * Builds and renders a sliding menu as one flat list that mixes municipality brands, section
 * titles and plain menu entries. The constructor stores the registry and item lists and computes
 * the list once with buildMenuItems. getView picks a row layout per item class through
 * getItemViewType and fills it in bindItem, reusing recycled rows through their view-holder tag.
 * The list is built only in the constructor, so later changes to the registry or preferences stay
 * hidden until a new adapter is created.
 */
package com.obvara.android.munizapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.image.UriImageLoader;
import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.BrandList;
import com.obvara.android.munizapp.model.TitledItem;
import com.obvara.android.munizapp.model.MenuItemData;
import com.obvara.android.munizapp.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.Locale;

public class MenuAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BaseModel> menuItems;
	private BrandList municipalityRegistry;
	private ArrayList<MenuItemData> municipalities = new ArrayList<MenuItemData>();
	private ArrayList<MenuItemData> settingsItems = new ArrayList<MenuItemData>();

	/**
	 * Constructor to use when creating a MenuAdapter adapter
	 * 
	 * @param context
	 *            interface to global information about an application
	 *            environment
	 * @param municipalityRegistry
	 *            registry of municipalities in the menu
	 * @param municipalityList
	 *            items shown at the top of the menu
	 * @param settings
	 *            settings items to be added in the menu
	 */
	public MenuAdapter(Context context, BrandList municipalityRegistry,
			ArrayList<MenuItemData> municipalityList,
			ArrayList<MenuItemData> settings) {

		// Overwritten a few lines later by buildMenuItems, which reads the fields assigned in
		// between, so that call has to come last.
		menuItems = new ArrayList<BaseModel>();
		this.context = context;
		this.municipalityRegistry = municipalityRegistry;
		municipalities = municipalityList;
		this.settingsItems = settings;
		menuItems = buildMenuItems();

	}
	
	private void bindItem(SlidingMenuViewHolder holder, BaseModel item) {
		if(item instanceof Brand) {
			final Brand township = (Brand)item;
			holder.titleView.setText(township.getName());

			// Brands without a logo URL get a null drawable, which clears any logo left on a
			// recycled row.
			if(!TextUtils.isEmpty(township.getLogoUrl())) {				
				// A new UriImageLoader is created for every bind, and the logo is requested at 80 x
				// 80.
				UriImageLoader imageLoader = new UriImageLoader(context, null);
				imageLoader.displayFromUrl(holder.logoView, township.getLogoUrl(), 80, 80);
			} else {
				holder.logoView.setImageDrawable(null);
			}
			
		} else if(item instanceof TitledItem) {
			// Section titles are upper-cased with the device's default locale.
			holder.titleView.setText(((TitledItem)item).getTitle().toUpperCase(Locale.getDefault()));
		} else if(item instanceof MenuItemData) {
			holder.titleView.setText(((MenuItemData)item).getTitle());
		}
	}

	/**
	 * Result order: the given municipality entries first; then, only when the registry has at
	 * least one brand, an optional favorites section, a titled section with every brand, and an
	 * optional settings section. With a missing or empty registry the result holds only the
	 * municipality entries.
	 */
	public ArrayList<BaseModel> buildMenuItems() {
		ArrayList<BaseModel> items = new ArrayList<BaseModel>();
		
		if(this.municipalities != null && !this.municipalities.isEmpty()) {
			items.addAll(this.municipalities);
		}
		
		if (municipalityRegistry != null
				&& municipalityRegistry.getBrands() != null && !municipalityRegistry.getBrands().isEmpty()) {
			
			// Favorites are only shown once there are at least five municipalities
			if(municipalityRegistry.getBrands().size() >= 5) {
				// With four brands, for example, this block is skipped even if favorites exist;
				// the favorites title is added only when the lookup returns a non-empty list.
				ArrayList<Brand> favorites = municipalityRegistry.getFavoriteBrands(context, 3);
				if(favorites != null && !favorites.isEmpty()) {
					items.add(new TitledItem(context.getString(R.string.label_favorites)));
					items.addAll(favorites);
				}
			}
			
			// The title over the full brand list depends on whether the first launch has been
			// completed.
			if(!PreferencesHelper.isFirstLaunchComplete(context)) {
				items.add(new TitledItem(context.getString(R.string.label_choose_municipalities)));
			} else {
				items.add(new TitledItem(context.getString(R.string.label_all_municipalities)));
			}
			items.addAll(municipalityRegistry.getBrands());
			
			// Settings entries appear only once a municipality id is stored in preferences.
			if(PreferencesHelper.getMunicipalityId(context) != null) {
				items.add(new TitledItem(context.getString(R.string.label_settings)));
				items.addAll(settingsItems);
			}
			
		}
		return items;
	}
	
	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns 1 for a Brand row, 2 for a MenuItemData row and 0 for any other item; these three
	 * values match getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {

		// Brand -> Type 1
		// MenuItemData -> Type 2
		if (this.menuItems.get(position) instanceof Brand) {
			return 1;
		} else if (this.menuItems.get(position) instanceof MenuItemData) {
			return 2;
		}

		return 0;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The view type decides which layout is inflated; a recycled convertView matches it
		// because the list view only hands back rows of the same type.
		int type = getItemViewType(position);
		
		BaseModel item = menuItems.get(position);
		SlidingMenuViewHolder holder;
		
		if (convertView == null) {

			holder = new SlidingMenuViewHolder();

			if(type == 1) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.sliding_menu_row, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvMunicipalityName);
				holder.logoView = (ImageView) convertView.findViewById(R.id.imvMunicipalityLogo);
				convertView.setTag(holder);
			} else if(type == 0 ) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.sliding_menu_separator, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tvSeparatorTitle);
				convertView.setTag(holder);
			} else if (type == 2) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.slide_menu_item, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tvSlideMenuTitle);
				convertView.setTag(holder);
			} else if (type == 3) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.slide_menu_item, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tvSlideMenuTitle);
				convertView.setTag(holder);
			}

		} else {
			// The holder was stored as the tag when the row was first inflated, so reuse skips the
			// findViewById lookups.
			holder = (SlidingMenuViewHolder) convertView.getTag();
		}
		
		bindItem(holder, item);

		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, 0 to 2.
		return 3;
	}

}
