package com.elnovio.tools.web;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.loader.PCFNodeMap;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidgetConfig;
import com.elnovio.pl.web.schema.current.AbstractCheckedValuesMenuItemNode;
import com.elnovio.pl.web.schema.current.AddButtonNode;
import com.elnovio.pl.web.schema.current.AddMenuItemNode;
import com.elnovio.pl.web.schema.current.CardNode;
import com.elnovio.pl.web.schema.current.CellIteratorNode;
import com.elnovio.pl.web.schema.current.CheckedValuesMenuItemNode;
import com.elnovio.pl.web.schema.current.CheckedValuesToolbarButtonNode;
import com.elnovio.pl.web.schema.current.ExposeIteratorNode;
import com.elnovio.pl.web.schema.current.ExposeRowTreeNode;
import com.elnovio.pl.web.schema.current.IteratorButtonsNode;
import com.elnovio.pl.web.schema.current.ListViewInputNode;
import com.elnovio.pl.web.schema.current.ListViewPanelNode;
import com.elnovio.pl.web.schema.current.PanelRefNode;
import com.elnovio.pl.web.schema.current.ReferencedIteratorNode;
import com.elnovio.pl.web.schema.current.ReferencedRowTreeNode;
import com.elnovio.pl.web.schema.current.RemoveButtonNode;
import com.elnovio.pl.web.schema.current.RowIteratorNode;
import com.elnovio.pl.web.schema.current.RowSetRefNode;
import com.elnovio.pl.web.schema.current.RowTreeNode;
import com.elnovio.pl.web.schema.current.ToolbarButtonNode;
import com.elnovio.pl.web.schema.current.ToolbarButtonSetNode;
import com.elnovio.pl.web.schema.current.ToolbarButtonSetRefNode;
import com.elnovio.pl.web.schema.current.ToolbarFilterNode;
import com.elnovio.pl.web.schema.current.ToolbarFlagNode;
import com.elnovio.pl.web.schema.current.TreeButtonsNode;
import com.elnovio.pl.web.schema.upgrade.ValueTypeGenerator;
import com.elnovio.pl.web.symbol.ExposeElementConfig;

import gw.util.GosuStringUtil;
import gw.xml.XMLNodePredicate;
import gw.xml.parser2.PLXMLNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public abstract class ExplicitIteratorTrigger2 {

  private String _refId = null;
  private HashMap<ExposeIteratorNode, String> _exposedElementName = new HashMap<ExposeIteratorNode, String>();

  /*
   * Determines if we are in a toolbar button and if it Might need iterator values
   * or if we are in a toolbarbuttonset, where we handle the buttons differently
   */
  public void upgrade( final PLXMLNode node ) {
    // Reset per call. findAfter can set _refId as a side effect (through processRef), and a value
    // left over from an earlier node would otherwise prefix this node's iterator.
    _refId = null;
    String flags = node.getAttributeValue( "flags" );
    final PLXMLNode topLevelNode = getTopLevelNode( node );
    PLXMLNode parentNode = (PLXMLNode) node.getParent();
    // Because && binds tighter than ||, the ToolbarButtonSet exclusion applies only to
    // AddButtonNode. Every other listed kind matches whatever the top-level node is.
    if( !(topLevelNode instanceof ToolbarButtonSetNode) && (node instanceof AddButtonNode) ||
        (node instanceof RemoveButtonNode) ||
        (node instanceof IteratorButtonsNode) ||
        (node instanceof AddMenuItemNode && !(parentNode instanceof AddButtonNode)) ||
        (node instanceof CheckedValuesToolbarButtonNode) ||
        (node instanceof TreeButtonsNode) ||
        (node instanceof ToolbarFilterNode && !(parentNode instanceof RowIteratorNode) && !(parentNode instanceof RowTreeNode)) ||
        (node instanceof ToolbarButtonNode && flags != null && !flags.isEmpty()) ) {
      // Text buttons don't have iterators on toolbars we do not care.
      String iteratorValue = node.getAttributeValue( "iterator" );
      // Must run before _refId is read below, since resolving through a panel, row set or list
      // view input reference sets _refId to that reference's id.
      PLXMLNode iteratorNode = findAfter( node, iteratorValue );
      String iteratorId = getIteratorId( iteratorNode );
      if( iteratorId != null ) {
        String newIteratorValue = _refId == null ? iteratorId : _refId + "." + iteratorId;
        if( !newIteratorValue.equals( iteratorValue ) ) {
          // We found the current iterator. Could be different from the original value because of refIds.
          node.setAttributeValue( "iterator", newIteratorValue );
          updateElementName( node, iteratorNode );
          tagModified( topLevelNode );
        }
      }
    }   else if ( (node instanceof ToolbarButtonSetNode ) && topLevelNode == node){
      handleToolbarButtonSet( node, flags );
    }
  }

  /**
   * Called for every top-level node whose tree was changed. Subclasses can use it to know what to
   * save.
   */
  protected void tagModified( PLXMLNode topLevelNode ) {
    // Default behavior: do nothing
  }

  /**
   * Replaces every whole-word occurrence of wordName in code with "CheckedValue". For example,
   * "a.foo + foo2" with "foo" gives "a.CheckedValue + foo2", because the second match is followed
   * by an identifier character.
   */
  private String replace(String code, String wordName) {
    String validWordName = null;
    if (wordName.length() != 0) {
      validWordName = GosuStringUtil.capitalize(wordName);
    }

    List<Integer> indexes = new ArrayList<Integer>();
    String originalCode = code;

    int index = 0;
    // The capitalized form is only searched when the remaining text has no plain occurrence. It
    // has the same length as wordName, so the offsets below hold for both.
    int i = code.indexOf(wordName);
    if (validWordName != null && i == -1) {
      i = code.indexOf(validWordName);
    }
    while (i >= 0) {
      boolean contains = true;
      // index tracks the absolute offset in originalCode, while i is relative to the shrinking
      // code.
      index += i;

      if (i > 0) {
        contains = !Character.isJavaIdentifierPart(code.charAt(i - 1));
      }
      if (i + wordName.length() < code.length()) {
        contains = contains && !Character.isJavaIdentifierPart(code.charAt(i + wordName.length()));
      }

      if (contains) {
        indexes.add(new Integer(index));
      }

      index += wordName.length();
      code = code.substring(i + wordName.length());
      i = code.indexOf(wordName);
      if (validWordName != null && i == -1) {
        i = code.indexOf(validWordName);
      }
 }

    int curIndex = 0;
    String modifiedCode = "";
    for (Integer idx : indexes) {
      modifiedCode += originalCode.substring(curIndex, idx.intValue()) + "CheckedValue";
      curIndex = idx.intValue() + wordName.length();
    }
    modifiedCode += originalCode.substring(curIndex);

    return modifiedCode;
  }

  /**
   * Handles each button in the set that needs an iterator, for every PCF that references this set.
   * It wires the iterator through the referencing ToolbarButtonSetRef's "iterators" attribute.
   */
  private void handleToolbarButtonSet( final PLXMLNode node, final String flags ) {
    /*
     * We are parsing a toolbarbutton set.  We collect the buttons that need an iterator
     * and handle them ourself.
     */
    List<PLXMLNode> buttons = node.findAll( new XMLNodePredicate<PLXMLNode>() {
      @Override
      public boolean accept(PLXMLNode node) {
        return (node instanceof AddButtonNode) || (node instanceof RemoveButtonNode) || (node instanceof IteratorButtonsNode) ||
                (node instanceof CheckedValuesToolbarButtonNode) || (node instanceof TreeButtonsNode) || (node instanceof ToolbarButtonNode && flags != null && !flags.isEmpty());
      }
    } );
    // Save off all values from the buttons since we will link an iterator only the first time
    HashMap<PLXMLNode,String> buttonIteratorValues = new HashMap<PLXMLNode, String>();
    // Saved before the loop because createRefIteratorNode and the reuse branch overwrite each
    // button's "iterator" attribute. Later references must resolve the original value.
    for (PLXMLNode btn : buttons) {
      buttonIteratorValues.put( btn, btn.getAttributeValue( "iterator" ) );
    }

    final String toolbarButtonsetId = node.getAttributeValue( "id" );
    Set<String> topLevelIds;
    topLevelIds = getNodeMap().getTopLevelElementsReferencingToolbarButtonSet( toolbarButtonsetId );
    boolean buttonRefsCreated = false;

    for (String topLevelId : topLevelIds) {
      List<PLXMLNode> topLevelNodes = getNodeMap().getNodesByID(topLevelId);

      for (PLXMLNode topLevelReferencingNode : topLevelNodes) {
        List<PLXMLNode> toolbarButtonSetRefs = topLevelReferencingNode.findAll( new XMLNodePredicate<PLXMLNode>() {
          @Override
          public boolean accept(PLXMLNode node) {
            String def = node.getAttributeValue( ToolbarButtonSetRefNode.TOOLBAR_BUTTON_SET_ATTRIBUTE );
            // The id the reference names, its value before any "(", must be this set's id.
            return (node instanceof ToolbarButtonSetRefNode) && (def != null) && (StringUtils.substringBefore( def, "(" ).trim().equals( toolbarButtonsetId ));
          }
        } );

        // Per referencing top-level node. Buttons that resolve to the same iterator node share one
        // ref node.
        HashMap<PLXMLNode, PLXMLNode> passedInIterators = new HashMap<PLXMLNode, PLXMLNode>();
        for (PLXMLNode toolbarButtonSetRef : toolbarButtonSetRefs) {
          for (PLXMLNode button : buttons) {
            String buttonIteratorValue = buttonIteratorValues.get( button );
            _refId = null;
            PLXMLNode iteratorNode = findAfter( toolbarButtonSetRef, buttonIteratorValue );
            String iteratorId = getIteratorId( iteratorNode );
            if( iteratorId != null ) {
              PLXMLNode refNode = passedInIterators.get( iteratorNode );
              if( refNode == null ) {
                // These buttons should all go next to each other and must be created only the first time
                if( !buttonRefsCreated ) {
                  // Ref nodes live inside the shared button set, so they are created only while
                  // handling the first ToolbarButtonSetRef. Later references only get their
                  // "iterators" list extended.
                  refNode = createRefIteratorNode( node, button, iteratorNode );
                }
              } else {
                // refer to the existing node
                button.setAttributeValue( "iterator", refNode.getAttributeValue( ReferencedIteratorNode.WIDGET) );
              }
              if( refNode != null ) {
                passedInIterators.put( iteratorNode, refNode );
              }
              // Ids are appended comma-separated, once per matching button. For example, "A"
              // followed by "P.B" gives "A,P.B".
              String iterators = toolbarButtonSetRef.getAttributeValue( "iterators" );
              if( iterators == null ) {
                toolbarButtonSetRef.setAttributeValue( "iterators", _refId == null ? iteratorId : _refId + "." + iteratorId );
              } else {
                toolbarButtonSetRef.setAttributeValue( "iterators", iterators + "," + (_refId == null ? iteratorId : _refId + "." + iteratorId) );
              }
              tagModified( topLevelReferencingNode );

              // Value type and flags are filled only on ReferencedIteratorNode refs, and only when
              // a ref was created or reused here.
              if( refNode != null && (refNode instanceof ReferencedIteratorNode) ) {
                populateValueTypeAndFlags( button, iteratorNode, iteratorId, refNode );
              }
            }
          }
          // Set after the first reference, so no later reference or referencing PCF creates ref
          // nodes again.
          buttonRefsCreated = true;
        }
      }
    }
  }

  /**
   * The value type key is the iterator's top-level id, with "_mode" appended when a mode is set.
   * For example, id "X" with mode "m" gives "X_m". The flags set passed to verifyRestrictions is
   * joined with commas, and an empty set gives an empty string.
   */
  private void populateValueTypeAndFlags( PLXMLNode button, PLXMLNode iteratorNode, String iteratorId, PLXMLNode refNode ) {
    // Deduce the valueType from the PCF containing the top-level element
    PLXMLNode iteratorRootNode = getTopLevelNode( iteratorNode );
    String typeName = iteratorRootNode.getAttributeValue( "id" );
    String mode = iteratorRootNode.getAttributeValue( "mode" );
    if( mode != null ) {
      typeName += "_" + mode;
    }
    refNode.setAttributeValue( ReferencedIteratorNode.VALUETYPE, ValueTypeGenerator.getInstance().getValueType( typeName, iteratorId ) );
    // Set button flags
    String buttonFlags = button.getAttributeValue( "flags" );
    if( buttonFlags != null ) {
      HashSet<String> requiredFlags = new HashSet<String>();
      ToolbarButtonWidgetConfig.verifyRestrictions( buttonFlags, requiredFlags );
      refNode.setAttributeValue( ReferencedIteratorNode.FLAGS, StringUtils.join(requiredFlags, ",") );
    }
  }

  /**
   * Creates a ReferencedRowTreeNode for tree buttons and a ReferencedIteratorNode otherwise, with
   * a generated widget id that the button now points to.
   */
  private PLXMLNode createRefIteratorNode( PLXMLNode node, PLXMLNode button, PLXMLNode iteratorNode ) {
    PLXMLNode refNode;
    if( button instanceof TreeButtonsNode ) {
      refNode = new ReferencedRowTreeNode();
    } else {
      refNode = new ReferencedIteratorNode();
    }
    String widgetId = genIterId( node );
    refNode.setAttributeValue( ReferencedIteratorNode.WIDGET, widgetId );
    button.setAttributeValue( "iterator", widgetId );
    updateElementName( button, iteratorNode );
    // This must come before tool bar buttons
    node.addChild( refNode, 0 );
    tagModified( node );
    return refNode;
  }

  protected abstract PCFNodeMap getNodeMap();

  /**
   * Only CheckedValuesToolbarButtonNode is affected. Its checkedRowAction expressions, and those
   * of its menu items, have the element name rewritten to CheckedValue.
   */
  private void updateElementName( PLXMLNode button, PLXMLNode iteratorNode ) {
    if (button instanceof CheckedValuesToolbarButtonNode) {
      String checkedRowAction = button.getAttributeValue( CheckedValuesToolbarButtonNode.CHECKED_ROW_ACTION );
      if (iteratorNode instanceof ListViewPanelNode) {
        iteratorNode = getActualIterator(iteratorNode);
      }
      String elementName;
      if (iteratorNode instanceof ExposeIteratorNode) {
        // Element names of exposes are only known for exposes created by createExpose in this
        // instance. An expose created earlier cannot be resolved and is reported instead.
        elementName = _exposedElementName.get((ExposeIteratorNode) iteratorNode);
        if (elementName == null) {
          PLLoggerCategory.SERVER.error( "Could not get element name for exposed iterator " + iteratorNode.getAttributeValue( "widget" ) + ".  This is likely a result of a partial upgrade.  Please manually fix the checkedRowAction expression for button with id " + button.getAttributeValue( "id" ) + " in PCF " + getTopLevelNode( button ).getAttributeValue( "id" ) );
        }
      } else  {
        elementName = iteratorNode.getAttributeValue("elementName");
      }
      if (checkedRowAction != null && elementName != null) {
        button.setAttributeValue( CheckedValuesToolbarButtonNode.CHECKED_ROW_ACTION, replace(checkedRowAction, elementName) );
      }

      for (AbstractCheckedValuesMenuItemNode item : button.getChildList(CheckedValuesToolbarButtonNode.CHECKED_VALUES_MENU_ITEMS)) {
        if (item instanceof CheckedValuesMenuItemNode) {
          CheckedValuesMenuItemNode checkedValuesItem = (CheckedValuesMenuItemNode) item; // Fix the typing now that AbstractCheckedValuesMenuItemNode is present.
          checkedRowAction = checkedValuesItem.getAttributeValue(CheckedValuesMenuItemNode.CHECKED_ROW_ACTION);
          if (checkedRowAction != null && elementName != null) {
            checkedValuesItem.setAttributeValue( CheckedValuesToolbarButtonNode.CHECKED_ROW_ACTION,
                    replace(checkedRowAction, elementName));
          }
        }
      }

    }
  }

  /**
   * Returns the closest element with the specified iterator identifier that occurs after the
   * specified base PLXMLNode.  If the iterator identifier is null, then this method will simply
   * return the first RowIterator or RowTree element encountered.
   *
   * @param node     the base node
   * @param iterator the iterator identifier
   * @return the closest element with the specified iterator identifier after the base node
   */
  public PLXMLNode findAfter( final PLXMLNode node, final String iterator ) {
    // The boundary node is typically a card or ListViewInput
    // Or for addbuttons, rowIterators introduce a new element type
    // But addmenuitems with inner rowiterators need to escape.
    boolean excludeBoundaryElement = node instanceof AddMenuItemNode;
    PLXMLNode boundaryNode = getBoundaryNode( node );
    return findAfterRecursive( node, boundaryNode, iterator, excludeBoundaryElement );
  }

  /**
   * Finds the closest descending node that matches the specified iterator.  This method performs a depth-first
   * search.
   *
   * @param element  the base element
   * @param iterator the iterator identifier
   * @return a descending node that matches the specified iterator
   */
  public PLXMLNode findDescendent( final PLXMLNode element, final String iterator ) {
    for ( int i = 0; i < element.getNumChildren(); i++ ) {
      PLXMLNode child = (PLXMLNode) element.getChildren().get( i );
      PLXMLNode found = findInElement( child, iterator );
      if( found == null ) {
        found = findDescendent( child, iterator );
      }
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Returns a matching RowIterator or RowTree (or its single-column list view). Otherwise it
   * follows the element if it is a panel, row set or list view input reference.
   */
  private PLXMLNode findInElement( PLXMLNode element, String iterator ) {
    PLXMLNode found = null;
    if (element instanceof RowIteratorNode || element instanceof RowTreeNode) {
      if( iteratorMatches( iterator, element ) ) {
        found = getRowIterOrLV( element, iterator );
        if( found != null ) {
          return found;
        }
      }
    }

    return processRef( element, iterator );
  }

  /**
   * Searches the element, then the right siblings of it and of its ancestors, stopping at the boundary node
   */
  private PLXMLNode findAfterRecursive( final PLXMLNode element, PLXMLNode boundaryNode, final String iterator, final boolean excludeBoundaryElement ) {
    // For AddMenuItem the boundary is an enclosing RowIterator, which must not itself be searched.
    if( excludeBoundaryElement && (boundaryNode == element) ) {
      return null;
    }
    PLXMLNode found = findInElement( element, iterator );
    if( found != null ) {
      return found;
    }

    // Must stop at Cards
    if (boundaryNode == element) {
      return null;
    }

    PLXMLNode parent = (PLXMLNode) element.getParent();
    if (parent == null) {
      return null;
    }

    // Traverse parent's right siblings
    int numParentChildren = parent.getNumChildren();
    // Only siblings after element are searched, each itself first and then its subtree
    // depth-first. Nodes before the starting point are never matched.
    for( int i = parent.getChildren().indexOf( element ) + 1; i < numParentChildren; i++ ) {
      PLXMLNode rightSibling = (PLXMLNode) parent.getChildren().get( i );
      found = findInElement( rightSibling, iterator );
      if( found != null ) {
        return found;
      }
      PLXMLNode descendentOfRightSibling = findDescendent( rightSibling, iterator );
      if(descendentOfRightSibling != null) {
        return descendentOfRightSibling;
      }
    }

    // Climbs one level and repeats until the boundary node or the root is reached.
    return findAfterRecursive( parent, boundaryNode, iterator, excludeBoundaryElement );
  }

  /**
   * Processes a PanelRefNode, a RowSetRefNode or a ListViewInputNode. The target PCF is located and
   * searched for an already existing ExposeIterator matching the iterator; if none exists, an
   * iterator is searched among its descendants and a new Expose is created for it.
   *
   * @param element  the referencing element
   * @param iterator the iterator identifier
   * @return the found or created Expose, otherwise {@code null}
   */
  private PLXMLNode processRef( PLXMLNode element, String iterator ) {
    PLXMLNode expose = null;
    if( element instanceof PanelRefNode || element instanceof RowSetRefNode || element instanceof ListViewInputNode ) {
      String def = element.getAttributeValue( PanelRefNode.DEF );
      String panelRefId = element.getAttributeValue( "id" );
      if( def != null ) {
        // def in the form "Id(...)" is cut to "Id"; a def without "(" is the id itself.
        def = StringUtils.substringBefore( def, "(" );
        List<PLXMLNode> nodesById = getNodeMap().getNodesByID( def );
        assert !nodesById.isEmpty() : "Expected panel with id " + def + " to be found.";
        // Several nodes with one id are the modes of one PCF. The first already exposed iterator
        // wins. Otherwise the first mode that contains the iterator gets a new Expose, which is
        // copied to the other modes.
        for( PLXMLNode panel : nodesById ) {
          expose = findAlreadyExposedIterator( panel, iterator );
          if( expose != null ) {
            String iteratorName = expose.getAttributeValue( "name" );
            if (iteratorName == null) {
              String widget = expose.getAttributeValue( "widget" );
              iteratorName = ExposeElementConfig.getName(widget);
              // The name attribute is only written when the derived name differs from the widget
              // id.
              if (!widget.equals(iteratorName)) {
                PLLoggerCategory.SERVER.info("Fixing expose iterator for in PCF " + getTopLevelNode(expose).getAttributeValue("id") + " with widget " + widget );
                expose.setAttributeValue( "name", iteratorName );
                tagModified( panel );
              }
            }
            // Callers prefix the found iterator id with this, using the reference's own id when it
            // has one and the def id otherwise.
            _refId = (panelRefId == null) ? def : panelRefId;
            return expose;
          }
          PLXMLNode iter = findDescendent( panel, iterator );
          String iterId = getIteratorId( iter );
          if( iterId != null ) {

            expose = findAlreadyExposedIterator( panel, iterId );
            if( expose == null ) {
              // Add the new Expose to the top of the destination PCF
              expose = createExpose( panel, iter, iterId );
              panel.addChild( expose, 0 );
              tagModified( panel );
              addExposeToOtherModes( expose, panel, nodesById, iterator );
            }
            _refId = (panelRefId == null) ? def : panelRefId;
            // now that expose is created, we will refer to it in the search
            break;
          }
        }
      }
    }
    return expose;
  }

  private void storeElementName( ExposeIteratorNode expose, String elementName ) {
    _exposedElementName.put( expose, elementName );
  }

  /**
   * Builds an expose of the matching kind for iter without attaching it. Callers add it as the
   * panel's first child.
   */
  private PLXMLNode createExpose( PLXMLNode panel, PLXMLNode iter, String iterId ) {
    PLXMLNode expose = null;
    PLXMLNode actualIterator = getActualIterator( iter );
    if( actualIterator instanceof RowIteratorNode || actualIterator instanceof CellIteratorNode || actualIterator instanceof ExposeIteratorNode ) {
      expose = new ExposeIteratorNode();
    } else if( actualIterator instanceof RowTreeNode || actualIterator instanceof ExposeRowTreeNode ) {
      expose = new ExposeRowTreeNode();
    }
    // _refId here is whatever the search inside this panel last set, so an expose of a nested
    // expose is named through that nested reference.
    expose.setAttributeValue( ExposeIteratorNode.WIDGET, (iter instanceof ExposeIteratorNode) ? _refId + "." + iterId : iterId );
    if( expose instanceof ExposeIteratorNode ) {
      // Recorded so updateElementName can later resolve the element name behind this expose.
      storeElementName( (ExposeIteratorNode) expose, actualIterator.getAttributeValue( "elementName" ) );
    }
    // pointer to name: widget id IF iter is already an expose, or return the generated name that we created previously
    if( (iter instanceof ExposeIteratorNode) || (iter instanceof ExposeRowTreeNode)) {
      expose.setAttributeValue( ExposeIteratorNode.NAME, iterId );
    }
    if( iter instanceof ExposeIteratorNode ) {
      // Simply copy the type and flags property
      expose.setAttributeValue( ExposeIteratorNode.VALUETYPE, iter.getAttributeValue( ExposeIteratorNode.VALUETYPE ) );
      expose.setAttributeValue( ExposeIteratorNode.FLAGS, iter.getAttributeValue( ExposeIteratorNode.FLAGS ) );
    } else if( (actualIterator instanceof RowIteratorNode) || (actualIterator instanceof CellIteratorNode) ) {
      // Deduce the valueType from the PCF containing the top-level element
      String typeName = panel.getAttributeValue( "id" );
      String mode = panel.getAttributeValue( "mode" );
      if (mode!=null){
        typeName += "_" + mode;
      }
      expose.setAttributeValue( ExposeIteratorNode.VALUETYPE, ValueTypeGenerator.getInstance().getValueType(typeName, iterId) );
      // Copy all toolbar flags from the row iterator
      List<ToolbarFlagNode> flags = iter.findByClass( ToolbarFlagNode.class );
      if( !flags.isEmpty() ) {
        List<String> flagsString = new ArrayList<String>();
        for (ToolbarFlagNode flag : flags) {
          flagsString.add(flag.getAttributeValue(ToolbarFlagNode.NAME));
        }
        expose.setAttributeValue( ExposeIteratorNode.FLAGS, StringUtils.join(flagsString, ",") );
      }
    }
    return expose;
  }

  /**
   * Keeps all modes of a PCF exposing the same name. A mode without the iterator gets a copy of
   * the expose marked applicable="false".
   */
  private void addExposeToOtherModes( final PLXMLNode expose, final PLXMLNode skipPanel, final List<PLXMLNode> nodesById, final String iterator ) {
    if( nodesById.size() == 1 ) {
      return;
    }
    String iteratorName = expose.getAttributeValue( "name" );
    if( iteratorName == null ) {
      iteratorName = expose.getAttributeValue( "widget" );
      expose.setAttributeValue( "name", iteratorName );
    }
    for( PLXMLNode panel : nodesById ) {
      if( panel == skipPanel ) {
        continue;
      }
      PLXMLNode iter = findDescendent( panel, iterator );
      String iterId = getIteratorId( iter );
      PLXMLNode exposeNode;
      if( iterId != null ) {
        exposeNode = createExpose( panel, iter, iterId );
        exposeNode.setAttributeValue( "name", iteratorName );
      } else {
        exposeNode = (PLXMLNode) expose.clone();
        exposeNode.setAttributeValue( "applicable", "false" );
      }
      panel.addChild( exposeNode, 0 );
      tagModified( panel );
    }
  }

  /**
   * Returns the first RowIterator, RowTree or CellIterator inside a list view panel. Any other
   * node is returned unchanged. The result can be null for a list view with none of these.
   */
  private PLXMLNode getActualIterator( PLXMLNode iter ) {
    // For cases like  iterator="ProvinceLV. ProvinceTaxCode". We want not the input set but the input column which is the row iterator/treenode
    PLXMLNode actualIterator = iter;
    // We have to extract the iterator probably is the RowIterator/RowTree inside the LV panel or we could run in to an ExposeIterator
    if( iter instanceof ListViewPanelNode ) {
      actualIterator = (PLXMLNode) iter.findFirst( new XMLNodePredicate<PLXMLNode>() {
        @Override
        public boolean accept( PLXMLNode node ) {
          return (node instanceof RowIteratorNode) || (node instanceof RowTreeNode) || (node instanceof CellIteratorNode);
        }
      } );
    }
    return actualIterator;
  }

  /**
   * Only direct children of panel are checked. A null iterator, or one equal to the list view's
   * own id, returns the first expose found.
   */
  private PLXMLNode findAlreadyExposedIterator( PLXMLNode panel, String iterator ) {
    // Check if we already exposed the iterator.
    boolean matchesLV = false;
    if( iterator != null && (panel instanceof ListViewPanelNode) && iterator.equals( panel.getAttributeValue( "id" ) ) ) {
      // We are in a ListView and we are referring to the LV by id and not the iterator
      matchesLV = true;
    }
    List<PLXMLNode> exposes = new ArrayList<PLXMLNode>();
    for( PLXMLNode child : panel.getChildren() ) {
      if( (child instanceof ExposeIteratorNode) || (child instanceof ExposeRowTreeNode) ) {
        exposes.add( child );
      }
    }
    if( !exposes.isEmpty() ) {
      if( iterator == null || matchesLV ) {
        // We are in a ListView and we are referring to the LV by id and not the iterator
        return exposes.get( 0 );
      }
      for( PLXMLNode expose : exposes ) {
        String exposeIteratorId = getIteratorId( expose );
        if (exposeIteratorId == null) {
          System.out.println("Expose iterator is null for PCF type " + ((PLXMLNode) expose.getParent()).getAttributeValue("id") );
        } else if( exposeIteratorId.equals( iterator ) ) {
          // We already exposed the exact iterator
          return expose;
        }
      }
    }
    return null;
  }

  /**
   * A null iterator matches any row iterator or tree. Otherwise it matches on the node's own id or
   * on the id of its enclosing list view.
   */
  private boolean iteratorMatches( String iterator, PLXMLNode node ) {
    if( iterator == null ) {
      return true;
    }
    String id = node.getAttributeValue( "id" );
    // Could either be the RowIterator.id, the ListViewPanel.id or the RowTree
    if( id != null && id.equals( iterator ) ) {
      return true;
    }
    // Or the ListViewPanel the RowIterator is inside of
    ListViewPanelNode lvContainer = (ListViewPanelNode) node.getAncestor( ListViewPanelNode.class );
    if( lvContainer != null ) {
      String lvContainerId = lvContainer.getAttributeValue( "id" );
      if( lvContainerId != null && lvContainerId.equals( iterator ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * For a single-column list view, the list view rather than the row iterator is returned. When
   * iteratorId is null it is returned regardless of its id.
   */
  private PLXMLNode getRowIterOrLV( PLXMLNode node, String iteratorId ) {
    // There are cases I do not understand where a listviewinput with a single column has an id but no iterator
    // ListViewInput id="EduRewardsLV_Input" -> ListViewInputColumn -> RowIterator no id
    String id = node.getAttributeValue("id");
    if ((id!=null) && ((iteratorId == null) || iteratorId.equals(id))) {
      return node;
    }
    ListViewPanelNode lvContainer = (ListViewPanelNode) node.getAncestor( ListViewPanelNode.class );
    if( lvContainer != null ) {
      String lvId = lvContainer.getAttributeValue( "id" );
      if( lvContainer.getChildList( RowIteratorNode.class ).size() == 1 ||
              lvContainer.getChildList( RowTreeNode.class ).size() == 1 ||
              lvContainer.getChildList( CellIteratorNode.class ).size() == 1 ) {
        if( ((lvId == null) && (iteratorId == null)) ||
                ( (lvId != null) &&
                        ((iteratorId == null || iteratorId.equals( lvId ))) ) ) {
          return lvContainer;
        }
      } else {  // we have more than one column but there could be remnants of the buttons if the addbutton or removebutton was on the LV
        if( 
                (iteratorId == null) ||
                        (iteratorId.equals( lvId )) ) {
          return node;
        }
      }
    }
    if ((id==null) && (iteratorId==null)) {
      return node;
    }
    return null;
  }

  /**
   * Returns the id callers refer to. An iterator without an id gets one assigned and stored in the
   * PCF, so repeated calls return the same id.
   */
  private String getIteratorId( PLXMLNode iterator ) {
    String id = null;
    if( iterator != null ) {
      if( (iterator instanceof ExposeIteratorNode) || (iterator instanceof ExposeRowTreeNode)) {
        id = iterator.getAttributeValue( ExposeIteratorNode.NAME );
        if( id == null ) {
          id = iterator.getAttributeValue( ExposeIteratorNode.WIDGET );
        }
      } else {
        assert (iterator instanceof CellIteratorNode) || (iterator instanceof RowIteratorNode) || iterator instanceof RowTreeNode || iterator instanceof ListViewPanelNode;
        id = iterator.getAttributeValue( "id" );
        if( id == null ) {
          PLXMLNode topLevelNode = getTopLevelNode( iterator );
          if( iterator instanceof ListViewPanelNode ) {
            // Found a listview, reference it as id
            id = genLVId( topLevelNode );
          } else {
            PLXMLNode lvContainer = (PLXMLNode) iterator.getParent();
            if( lvContainer instanceof ListViewPanelNode ) {
              // We are in the Listview and the only child
              String lvContainerId = lvContainer.getAttributeValue( "id" );
              if( lvContainer.getChildList( RowIteratorNode.class ).size() == 1 ||
                      lvContainer.getChildList( RowTreeNode.class ).size() == 1 ||
                      lvContainer.getChildList( CellIteratorNode.class ).size() == 1 ) {
                // A single-column list view lends its own id to the iterator. If that id is null,
                // a generated one is used below.
                id = lvContainerId;
              }
            }
            if( id == null ) {
              id = genIterId( topLevelNode );
            }
          }
          iterator.setAttributeValue( "id", id );
          tagModified( topLevelNode );
        }
      }
    }
    return id;
  }

  /**
   * The first child of the document root is taken as the PCF's top-level element, so the root must
   * have at least one child.
   */
  static PLXMLNode getTopLevelNode( PLXMLNode node ) {
    PLXMLNode root = (PLXMLNode) node.getRoot();
    return (PLXMLNode) root.getChildren().get( 0 );
  }

  /**
   * Returns the nearest enclosing Card or ListViewInput, or an enclosing RowIterator for
   * AddMenuItem. Otherwise it returns the root, which is never tested itself.
   */
  private PLXMLNode getBoundaryNode( PLXMLNode node ) {
    PLXMLNode curNode;
    for( curNode = node; curNode.getParent() != null; curNode = (PLXMLNode) curNode.getParent() ) {
      if( curNode instanceof CardNode
              || (node instanceof AddMenuItemNode && curNode instanceof RowIteratorNode)
              || curNode instanceof ListViewInputNode
              ) {
        return curNode;
      }
    }
    return curNode;
  }

  /**
   * Generated ids take the element id with "_mode" appended when a mode is set.
   */
  private String genIterId( PLXMLNode node ) {
    String id = node.getAttributeValue( "id" );
    String mode = node.getAttributeValue( "mode" );
    if ( mode != null ){
      id += "_" + mode;
    }
    return ValueTypeGenerator.getInstance().genIterId(id);
  }

  private String genLVId( PLXMLNode node ) {
    String id = node.getAttributeValue( "id" );
    String mode = node.getAttributeValue( "mode" );
    if ( mode != null ){
      id += "_" + mode;
    }
    return ValueTypeGenerator.getInstance().genLVId(id);
  }
}
