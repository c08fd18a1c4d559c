/*
 * Turns a flat, ordered list of menu rows into groups and their children. A row with no next
 * activity class starts a new group, and each following row becomes a child of the latest group.
 * If the first row is not a header, an extra header is created first so leading children still
 * have a group. Groups keep input order, and the map links each group to its children.
 */
package com.valtarix.fenrotra.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MenuType
{
  private final ArrayList<SubMenuType>                  _groups;
  // <Group, Children>
  private final Map<SubMenuType, ArrayList<SubMenuType>> _childrenMap;

  private final int                                     _titleId;

  /**
   * Needs at least one sub-menu, because the first element is read before the loop; empty varargs
   * throw ArrayIndexOutOfBoundsException.
   */
  public MenuType(int titleIdInput, SubMenuType... subMenusInput)
  {
    _groups = new ArrayList<SubMenuType>();
    _childrenMap = new HashMap<SubMenuType, ArrayList<SubMenuType>>();

    _titleId = titleIdInput;


    // A placeholder only. Before any child is added, it is replaced by the first header in the
    // loop or by the extra header created below.
    SubMenuType currentGroup = new SubMenuType(-1, -1, -1, null, "", false);
    if (!isHeaderRow(subMenusInput[0]))
    {
      // An additional header row to be inserted (no group row is specified at
      // all)
      currentGroup = new SubMenuType(-1, -1, -1, null, "", false);
      _childrenMap.put(currentGroup, new ArrayList<SubMenuType>());
      _groups.add(currentGroup);
    }


    for (SubMenuType aSubMenusInput : subMenusInput)
    {
      if (isHeaderRow(aSubMenusInput))
      {
        currentGroup = aSubMenusInput;
        _childrenMap.put(aSubMenusInput, new ArrayList<SubMenuType>());
        _groups.add(currentGroup);
      }
      else
      {
        _childrenMap.get(currentGroup).add(aSubMenusInput);
      }
    }
  }

  private boolean isHeaderRow(SubMenuType subMenusInput)
  {
    return (subMenusInput.getNextActivityClass() == null);
  }

  public int getTitleId()
  {
    return _titleId;
  }

  public int getGroupCount()
  {
    return _groups.size();
  }

  public int getGroupChildrenCount(SubMenuType group)
  {
    return _childrenMap.get(group).size();
  }

  /**
   * Asks the first group, which is the extra header when the input started with a child row.
   */
  public boolean hasArtificialHeader()
  {
    return _groups.get(0).isArtificialHeader();
  }

  public Map<SubMenuType, ArrayList<SubMenuType>> getChildrenMap()
  {
    return _childrenMap;
  }

  public ArrayList<SubMenuType> getGroups()
  {
    return _groups;
  }
}
