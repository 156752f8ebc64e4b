/*
 * Supplies a ListView with rows built from a list of TableItem objects and groups runs of items
 * into named sections for fast scrolling. Sections come from each item's SectionIndicator property
 * and are rebuilt whenever the list is set. The SectionIndexer methods map between positions and
 * those sections, and row views come from TableItemInflater.
 */
package com.calterix.android.sbbbeaconinstallation.tableview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;

public class TableAdapter extends BaseAdapter implements SectionIndexer{
	//Klasse die den Datasource für das ListView liefert.
	
	private ArrayList<TableItem> items;
	private ArrayList<TableAdapterSection> sections;
	private LayoutInflater inflater;
	

	public TableAdapter(Context c, ArrayList<TableItem> _items) {

		items = _items;
		// Sections are derived from items, so they must be rebuilt whenever the list changes.
		sections = createAdapterSections();
		
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setItems(ArrayList<TableItem> _items){
		items = _items;
		sections = createAdapterSections();

	}
	
	/**
	 * Example with indicators "A", "", "a", "B": item 0 opens section 0 at 0..0. Item 1 has no
	 * indicator and item 2 matches "A" ignoring case, so both extend it to 0..2. Item 3 opens
	 * section 1 at 3..3. Items before the first indicator belong to no section, and a name that
	 * reappears after another section opens a new one.
	 */
	private ArrayList<TableAdapterSection> createAdapterSections(){
		
		ArrayList<TableAdapterSection> ret = new ArrayList<TableAdapterSection>();
		
		String lastSection = "";
		TableAdapterSection currentSection = null;
		
		int secInd = 0;
		for (int i=0; i<items.size();i++){
			
			String sec = items.get(i).getString(TableItemProperty.SectionIndicator, "");
			if (sec.length()==0 || sec.equalsIgnoreCase(lastSection)){ 
				//keine neuer Section 
				if (currentSection != null){
					currentSection.endInd = i ;
				}
				continue;
			}
			
			
			currentSection = new TableAdapterSection();
			currentSection.startInd = i;
			currentSection.endInd = i;
			currentSection.name = sec;
			currentSection.sectionInd = secInd++;
			ret.add(currentSection);
					
			lastSection = currentSection.name;
		}
		
		return ret;
	}
	
	
	@Override
	public int getPositionForSection(int section) {
		
		// Section indices past the end map to position 0.
		if (section < sections.size()){
			return sections.get(section).startInd;
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		
		// Linear scan; positions in no section, such as items before the first indicator, fall
		// back to section 0.
		for (TableAdapterSection s : sections){
			if (s.containsInd(position)){
				return s.sectionInd;
			}
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Each section's toString returns its name, which is what the index shows.
		return sections.toArray();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		return TableItemInflater.inflateItemView(inflater, convertView, items.get(position));
	}
	
	
}
