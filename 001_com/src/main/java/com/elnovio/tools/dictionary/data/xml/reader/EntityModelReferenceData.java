/*
 * Builds a cross-reference index of an entity model: typelist names, entity tables with persistent
 * and loadable flags, subtype-to-supertype links, column-to-page lists, and back-reference lists
 * from each typelist or entity to the table and field pairs that point at it. A builder calls the
 * add methods while walking the model. Readers then fetch sorted lists, the raw maps, or HTML link
 * text. The map getters hand out the internal maps themselves, and getSortedTypelists sorts the
 * stored list in place, so callers see and share the same collections.
 */
package com.elnovio.tools.dictionary.data.xml.reader;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityModelReferenceData {

    /**
     * Typelist ids in insertion order until getSortedTypelists reorders this same list.
     */
    private List<String> _typelistTables;
    private List<EntityTable> _entityTables;
    /**
     * Column name to the pages (entity ids) that declare it; extension columns carry a "
     * (extension)" suffix on the page name.
     */
    private Map<String, List<String>> _columnMap;
    /**
     * Subtype id to its direct parent id; a missing key means the type has no recorded supertype,
     * which getTypePage relies on.
     */
    private Map<String, String> _entitySuperTypes;
    /**
     * Keyed by the target typelist id; each ref names the referring entity and field.
     */
    private Map<String, List<EntityTableRef>> _typelistRefs;
    private Map<String, List<EntityTableRef>> _entityFKRefs;
    /**
     * Keyed by the target entity id of array fields, kept apart from foreign keys so the two kinds
     * can be listed separately.
     */
    private Map<String, List<EntityTableRef>> _entityArrayRefs;
    private String _productName;
    private String _productVersion;
    private String _entityModelVersion;

    public EntityModelReferenceData() {
        _typelistTables = new ArrayList<String>();
        _entityTables = new ArrayList<EntityTable>();
        _columnMap = new HashMap<String, List<String>>();
        _entitySuperTypes = new HashMap<String, String>();
        _typelistRefs = new HashMap<String, List<EntityTableRef>>();
        _entityFKRefs = new HashMap<String, List<EntityTableRef>>();
        _entityArrayRefs = new HashMap<String, List<EntityTableRef>>();
    }

    public String getProductName() {
        return _productName;
    }

    public void setProductName(final String productName) {
        _productName = productName;
    }

    public String getProductVersion() {
        return _productVersion;
    }

    public void setProductVersion(final String productVersion) {
        _productVersion = productVersion;
    }

    public String getEntityModelVersion() {
        return _entityModelVersion;
    }

    public void setEntityModelVersion(final String entityModelVersion) {
        _entityModelVersion = entityModelVersion;
    }

    public void addTypelistTable(final String name) {
        _typelistTables.add(name);
    }

    public List<String> getSortedTypelists() {
        // Case-insensitive, so "address" sorts before "Bank" although plain String order would put
        // "Bank" first; names added after this call stay unsorted until it is called again.
        Collections.sort(_typelistTables, String.CASE_INSENSITIVE_ORDER);
        return _typelistTables;
    }

    public void addEntityTable(final String name, final boolean isPersistent, final boolean isLoadable) {
        final EntityTable entityTable = new EntityTable(name, isPersistent, isLoadable);
        _entityTables.add(entityTable);
    }

    public void addEntitySuperType(final String name, final String superName) {
        _entitySuperTypes.put(name, superName);
    }

    public ImmutableList<EntityTable> getSortedFilteredEntityTables(final Predicate<EntityTable> filter) {
        // Filters lazily over the live list, then sorts a fresh copy by name ignoring case; the
        // stored list keeps insertion order and the caller gets an immutable snapshot.
        ImmutableList<EntityTable> sortedFiltered = ImmutableList.copyOf(
                Ordering.<EntityTable>from(new EntityTableComparator()).sortedCopy(Iterables.filter(_entityTables, filter)));
        return sortedFiltered;
    }

    public String getEntitySuperTypeName(final String entityName) {
        return _entitySuperTypes.get(entityName);
    }

    /**
     * Get-or-create list per column; repeats are appended, not merged. For example
     * ("Name","Contact",false) then ("Name","Policy",true) yields ["Contact", "Policy
     * (extension)"].
     */
    public void addColumnMap(final String columnName, final String page, final boolean isExtension) {
        List<String> pages = _columnMap.get(columnName);
        if (pages == null) {
            pages = new ArrayList<String>();
            pages.add(page + (isExtension ? " (extension)" : ""));
            _columnMap.put(columnName, pages);
        } else {
            pages.add(page + (isExtension ? " (extension)" : ""));
        }
    }

    public Map<String, List<String>> getColumnMap() {
        return _columnMap;
    }

    /**
     * Same get-or-create pattern as addColumnMap: the first reference to a typelist creates its
     * list, and later ones append, duplicates included.
     */
    public void addTypelistRef(final String typelistName, final String linkTable, final String linkField) {
        List<EntityTableRef> links = _typelistRefs.get(typelistName);
        if (links == null) {
            links = new ArrayList<EntityTableRef>();
            links.add(new EntityTableRef(linkTable, linkField));
            _typelistRefs.put(typelistName, links);
        } else {
            links.add(new EntityTableRef(linkTable, linkField));
        }
    }

    public Map<String, List<EntityTableRef>> getTypelistRefs() {
        return _typelistRefs;
    }

    public void addEntityFKRef(final String entityName, final String linkTable, final String linkField) {
        List<EntityTableRef> links = _entityFKRefs.get(entityName);
        if (links == null) {
            links = new ArrayList<EntityTableRef>();
            links.add(new EntityTableRef(linkTable, linkField));
            _entityFKRefs.put(entityName, links);
        } else {
            links.add(new EntityTableRef(linkTable, linkField));
        }
    }

    public Map<String, List<EntityTableRef>> getEntityFKRefs() {
        return _entityFKRefs;
    }

    /**
     * Mirrors addEntityFKRef but files the ref under the array map.
     */
    public void addEntityArrayRef(final String entityName, final String linkTable, final String linkField) {
        List<EntityTableRef> links = _entityArrayRefs.get(entityName);
        if (links == null) {
            links = new ArrayList<EntityTableRef>();
            links.add(new EntityTableRef(linkTable, linkField));
            _entityArrayRefs.put(entityName, links);
        } else {
            links.add(new EntityTableRef(linkTable, linkField));
        }
    }

    public Map<String, List<EntityTableRef>> getEntityArrayRefs() {
        return _entityArrayRefs;
    }

    static class EntityTableComparator implements Comparator<EntityTable> {

        public EntityTableComparator() {
        }

        /**
         * Orders by name with case ignored; a null name on the left operand throws a
         * NullPointerException.
         */
        public int compare(final EntityTable t1, final EntityTable t2) {
            return t1.getName().compareToIgnoreCase(t2.getName());
        }
    }

    public String getTypeLink(final String typeName) {
        // Wraps the page from getTypePage in an anchor aimed at the frame named tableFrame, with
        // the type name as the visible text.
        return "<A HREF=\"" + getTypePage(typeName) + "\" TARGET=\"tableFrame\">" + typeName + "</A>";
    }

    public String getTypePage(final String typeName) {
        // Only the direct supertype is looked up. "Auto" with supertype "Vehicle" gives
        // "Vehicle.html#Auto", and a type with no entry gives "Auto.html". A subtype of a subtype
        // points at its immediate parent's page.
        String superTypeName = getEntitySuperTypeName(typeName);
        if (superTypeName != null) {
            return superTypeName + ".html#" + typeName;
        } else {
            return typeName + ".html";
        }
    }
}
