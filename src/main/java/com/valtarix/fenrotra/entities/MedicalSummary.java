/*
 * Groups a member's recent medications, permanent medications, vaccinations and last visits into
 * four categories for a two-level list. calculateParents must run after the four lists are filled
 * and before getParentId or getParentTitleId. It builds the flat position-to-category table those
 * two methods read, and it pads each empty list with one null entry. The category indexes 0 to 3
 * mean the same thing in getCategoryList, getCategoryTitleId and that table.
 */
package com.valtarix.fenrotra.entities;

import android.util.Log;

import com.valtarix.fenrotra.lib.R;

import java.util.ArrayList;
import java.util.List;

public class MedicalSummary extends SerializableEntity
{
  private static final String       TAG                          = "MedicalSummary";

  public ArrayList<PurchasedMedicine> recentMedications;
  public ArrayList<PermanentMedicine> permanentMedications;
  public ArrayList<Vaccination>       vaccinations;
  public ArrayList<Retrievable>       lastVisits;

  private static final long         serialVersionUID             = 9048904965892426334L;

  /**
   * Maps a flat row position, counted across all four lists in category order, to its category
   * index 0 to 3. It is null until calculateParents runs.
   */
  private int[]                     parent;

  /**
   * @param i_ExpandableListPosition
   *          -- 0 recent medicine<br/>
   *          -- 1 permanent medications <br/>
   *          -- 2 vaccinations <br/>
   *          -- 3 last visits<br/>
   * @return the list of the given category, or null for an unknown category
   */
  public List getCategoryList(int i_ExpandableListPosition)
  {
    ArrayList catList = null;
    
    switch (i_ExpandableListPosition)
    {
      case 0:
        catList = recentMedications;
        break;
      case 1:
        catList = permanentMedications;
        break;
      case 2:
        catList = vaccinations;
        break;
      case 3:
        catList = lastVisits;
        break;
      default:
        catList = null;
    }
    
    return catList;

  }

  /**
   * Requires all four lists to be non-null. For example, 2 recent, 0 permanent, 1 vaccination and
   * 0 visits give an array of 2+1+1+1 = 5 and parent = [0,0,1,2,3], with a null added to the
   * permanent and visit lists. A second call finds no empty list and rebuilds the same table.
   */
  public void calculateParents()
  {
    int position = 0;

    // Each category gets at least one slot, matching the null placeholder added below to an empty
    // list, so the loops below fill the array exactly.
    this.parent = new int[Math.max(this.recentMedications.size(), 1) + Math.max(this.permanentMedications.size(), 1)
        + Math.max(this.vaccinations.size(), 1) + Math.max(this.lastVisits.size(), 1)];

    // Each loop increments before writing, so starting at -1 makes the first write land at index
    // 0.
    position = -1;
    // Set parent for the recent medications
    if(this.recentMedications.size() == 0)
    {
        // The null entry keeps an empty category present as one row, so code that reads items from
        // these lists must allow for null.
        this.recentMedications.add(null);
    }
    
    Log.d(MedicalSummary.TAG, "recentMedications.size() = " + this.recentMedications.size());
    for (int positionInParent = 0; positionInParent < this.recentMedications.size(); positionInParent++)
    {
      Log.d(MedicalSummary.TAG, "position = " + position + "    positionInParent = " + positionInParent);
      this.parent[++position] = 0;
    }

    // Set parent for the permanent medications
    if(this.permanentMedications.size() == 0)
    {
        this.permanentMedications.add(null);
    }
    
    Log.d(MedicalSummary.TAG, "permanentMedications.size() = " + this.permanentMedications.size());
    for (int positionInParent = 0; positionInParent < this.permanentMedications.size(); positionInParent++)
    {
      Log.d(MedicalSummary.TAG, "position = " + position + "    positionInParent = " + positionInParent);
      this.parent[++position] = 1;
    }

    // Set parent for the vaccinations
    if(this.vaccinations.size() == 0)
    {
        this.vaccinations.add(null);
    }
    
    Log.d(MedicalSummary.TAG, "vaccinations.size() = " + this.vaccinations.size());
    for (int positionInParent = 0; positionInParent < this.vaccinations.size(); positionInParent++)
    {
      Log.d(MedicalSummary.TAG, "position = " + position + "    positionInParent = " + positionInParent);
      this.parent[++position] = 2;
    }

    
    if(this.lastVisits.size() == 0)
    {
        this.lastVisits.add(null);
    }
    
    
    
    // Set parent for the last visits
    Log.d(MedicalSummary.TAG, "lastVisits.size() = " + this.lastVisits.size());
    for (int positionInParent = 0; positionInParent < this.lastVisits.size(); positionInParent++)
    {
      Log.d(MedicalSummary.TAG, "position = " + position + "    positionInParent = " + positionInParent);
      this.parent[++position] = 3;
    }
  }

  /**
   * Valid from 0 up to the array length minus one; any other position throws
   * ArrayIndexOutOfBoundsException.
   */
  public int getParentId(int position)
  {
    return this.parent[position];
  }

  /**
   * After calculateParents this count includes the null placeholders, so it equals the parent
   * array length.
   */
  public int getNumberOfChildren()
  {
    return this.recentMedications.size() + this.permanentMedications.size() + this.vaccinations.size()
        + this.lastVisits.size();
  }

  public int getNumberOfCategories()
  {
    return 4;
  }

  /**
   * Gives the title of the category that owns a flat row; in the example above, position 2 gives
   * category 1 and the permanent medication title.
   */
  public int getParentTitleId(int position)
  {
    return getCategoryTitleId(this.parent[position]);
  }

  /**
   * Returns 0 for any index outside 0 to 3, where getCategoryList returns null.
   */
  public int getCategoryTitleId(int i_CategoryIndex)
  {
    int categotryTitleId = 0;

    switch (i_CategoryIndex)
    {
      case 0:
        categotryTitleId = R.string.medical_summary_recent_medication;
        break;
      case 1:
        categotryTitleId = R.string.medical_summary_permanent_medication;
        break;
      case 2:
        categotryTitleId = R.string.medical_summary_vaccination;
        break;
      case 3:
        categotryTitleId = R.string.recent_visits_screen_secondary_title_text;
        break;
      default:
        categotryTitleId = 0;
    }
    return categotryTitleId;
  }

  @Override
  public void log(int logLevel)
  {

  }
}
