/*
 * Builds, once at creation, a lookup from each referenced shared section id to the ids of
 * locations that reach it through any chain of section references. Each top-level location, and
 * each mode config of a top-level section widget, is scanned for reference widgets and wizard step
 * screens, and each hit records a reverse edge from the referenced section id to the scanned
 * config's id. Those edges are then walked upward from every referenced section until locations
 * are reached. A stack of ids being walked, shared across the recursion, catches cycles, which are
 * logged and cut short so that building the map does not fail.
 */
package com.elnovio.tools.pcfmapping;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.service.PCFService;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.wizard.WizardStepConfig;
import com.elnovio.pl.web.panel.AbstractRefWidgetConfig;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class to find, for a given section id, all the locations that could transitively include
 * that section.
 */
public class SectionToLocationMap {

    /**
     * Filled only by computeAllTopLevelReferences during create, and never changed afterwards;
     * each value is an immutable copy.
     */
    private final Map<String, Set<String>> _sectionToLocations = new HashMap<String, Set<String>>();

    /**
     * Creates a map of all sections that could be included in a location through the whole hierarchy.
     *
     * @param pcfService the PCF service.
     */
    public static SectionToLocationMap create(PCFService pcfService) {
        SectionToLocationMap map = new SectionToLocationMap();

        // The mapping has to be complete before the instance is returned, because the map offers
        // no way to fill it in later.
        map.initMapping(pcfService);

        return map;
    }


    /**
     * Find all the locations that could include this section in its hierarchy.
     *
     * @param sectionId The section id.
     * @return Null if this section is never referenced, otherwise the locations (possibly empty).
     */
    public Set<String> getLocationsThatCouldIncludeSection(String sectionId) {
        // A section id is a key only if some scanned config referenced it, which explains the null
        // and empty cases. For example, a section reached only from a non-location top-level
        // config that nothing references maps to an empty set.
        return _sectionToLocations.get(sectionId);
    }


    private void initMapping(PCFService pcfService) {

        Collection<String> topLevelIds = pcfService.getCompiledPCFMap().getTopLevelIDs();

        Multimap<String, String> sectionToOwningReference = HashMultimap.create();
        Set<String> locationNames = new HashSet<String>();

        for(String id : topLevelIds)  {
            PCFElementConfig config = pcfService.getConfigById(id);

            if (config instanceof LocationConfig) {
                // Location ids are kept apart so the upward walk can tell an end point from an
                // intermediate config.
                locationNames.add(id);
                indexFile(config, sectionToOwningReference);
            } else if (config instanceof SectionWidgetConfig) {
                // Every mode is indexed, so a section referenced in any mode counts. Each edge is
                // keyed by the mode config's own id.
                for (PCFElementConfig modalConfig : ((SectionWidgetConfig) config).getConfigsForAllModes()) {
                    indexFile(modalConfig, sectionToOwningReference);
                }
            }
        }

        computeAllTopLevelReferences(sectionToOwningReference, locationNames);

    }

    private void indexFile(PCFElementConfig topLevelElementConfig,
                           Multimap<String, String> sectionToOwningReference) {
        // find all section references from the top level one.
        List<AbstractRefWidgetConfig> panelRefConfigs = PCFElementConfigFindUtil.findDescendents(topLevelElementConfig,
                AbstractRefWidgetConfig.class);

        for (AbstractRefWidgetConfig panelRefConfig : panelRefConfigs) {
            String sharedSectionId = panelRefConfig.getSharedSectionId();
            if (sharedSectionId != null) {
                // A multimap keyed by section id. Since it is a HashMultimap, the same owner
                // referencing a section twice leaves one edge.
                sectionToOwningReference.put(sharedSectionId, topLevelElementConfig.getId());
            }
        }

        List<WizardStepConfig> wizardStepConfigs = PCFElementConfigFindUtil.findDescendents(topLevelElementConfig,
                WizardStepConfig.class);
        for (WizardStepConfig wizardStepConfig : wizardStepConfigs) {

            // A wizard step's screen expression is the second way a section is pulled in; both the
            // expression and its id may be absent.
            PCFSharedSectionConstructorExpression sharedSectionConstructorExpression = wizardStepConfig.getScreen();
            if (sharedSectionConstructorExpression != null &&
                    sharedSectionConstructorExpression.getSharedSectionId() != null) {
                sectionToOwningReference.put(sharedSectionConstructorExpression.getSharedSectionId(),
                        topLevelElementConfig.getId());
            }
        }
    }

    private void computeAllTopLevelReferences(Multimap<String, String> sectionToOwningReference,
                                              Set<String> locationNames) {
        for (String leafSection : sectionToOwningReference.keySet()) {

            Set<String> allTopLevelReferents = gatherAllLocationReferents(leafSection, sectionToOwningReference, locationNames);

            // Only sections that appear as keys get an entry, so sections referenced by nothing
            // are left out and return null.
            _sectionToLocations.put(leafSection, ImmutableSet.copyOf(allTopLevelReferents));
        }
    }

    /**
     * Recursive upward walk. Suppose the edges are S2→{S1} and S1→{L}, with L a location. Walking
     * S2 finds owner S1, which is itself a key, so the walk recurses to S1, finds L, which is not
     * a key but is a location, and returns {L}.
     */
    private Set<String> gatherAllLocationReferents(final String sectionName, Multimap<String, String> sectionToOwningReference, Set<String> locationNames) {

        Set<String> allReferents = new HashSet<String>();

        // If this section is already on the walk stack, the constructor throws. No resource exists
        // to close, and the catch returns the referents gathered so far, which is empty here, so a
        // cycle contributes nothing.
        try (SectionTracker tracker = new SectionTracker(sectionName)) {
            for (String referent : sectionToOwningReference.get(sectionName)) {

                // If this referent is also included in something else, then find ITS referent.
                if (sectionToOwningReference.containsKey(referent)) {
                    // A referent that is a key is followed upward instead of being added, even
                    // when it is also a location.
                    allReferents.addAll(gatherAllLocationReferents(referent, sectionToOwningReference, locationNames));
                } else if (locationNames.contains(referent)) {
                    // if it's a location, add the referent
                    allReferents.add(referent);
                }
            }
        } catch (DuplicateIdException dex) {
            // log the exception, but continue.
            PLLoggerCategory.SERVER.error(dex.getMessage());
        }

        return allReferents;
    }


    /**
     * Insertion order is the current walk path from the first section down to the deepest one.
     * close() pops each id on unwind, so ids visited in separate branches do not collide.
     */
    private LinkedHashSet<String> _referents = new LinkedHashSet<String>();

    private class SectionTracker implements AutoCloseable {

        private String _name;

        private SectionTracker(String name) {
            _name = name;

            // A failed add means the id is already on the current path, which is a reference
            // cycle.
            if (!(_referents.add(name))) {
                String msg = MessageFormat.format("Duplicate id {0} encountered in location map at {1}",
                        name,
                        computeLocationPath());
                throw new DuplicateIdException(msg);
            }
        }

        @Override
        public void close() {
            _referents.remove(_name);
        }

        private String computeLocationPath() {
            StringBuilder sb = new StringBuilder();

            // Walk order reversed and joined with slashes. For example, stack [A, B] gives "B/A".
            // The repeated id is absent because its add failed, so the message names it
            // separately.
            for (String tag : ImmutableList.copyOf(_referents).reverse()) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(tag);
            }

            return sb.toString();
        }
    }

    @SuppressWarnings("serial")
    private static class DuplicateIdException extends IllegalStateException {
        public DuplicateIdException(String msg) {
            super(msg);
        }
    }

}
