package com.elnovio.testharness.mock;

import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.OrganizationFinder;
import com.elnovio.pl.domain.community.OrganizationSearchCriteriaBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.IQueryBeanResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides a mock implementation of the OrganizationFinder interface, 
 * <p/>
 * To use:
 * Call the init method, passing in <q>this</q> After the contract has been initialized, the mock is in control.
 * You now have the opportunity to specify the set of objects that would conceptually be stored in the database.  
 * Use the set<methodName> method to specify the contents of a query.
 */
public class OrganizationFinderMock implements OrganizationFinder {

  public static OrganizationFinderMock init() {
    // Installs a new mock as the global organization finder. The overload below installs a
    // prepared instance, such as a subclass.
    return init(new OrganizationFinderMock());
  }
  public static OrganizationFinderMock init(OrganizationFinderMock organizationFinderMock) {
    PLDependencies.setOrganizationFinder(organizationFinderMock);
    return organizationFinderMock;
  }

  public IQueryBeanResult findAllOrganizations() {

    // Returns whatever list setFindAllOrganizations supplied, with no filtering.
    return (IQueryBeanResult) new ListQueryProcessor(_allOrganizations, OrganizationBase.TYPE.get());
  }

  public OrganizationBase findCarrierOrganization() {
    // An organization set through setFindCarrierOrganization takes precedence over the generated
    // one.
    if (_carrier != null)
      return _carrier;

    //Create new OrganizationBase on an internal bundle
    OrganizationBase org = (OrganizationBase)OrganizationBase.TYPE.newInstance(new EntityBundleImpl());
    // The first call creates an organization in its own bundle and caches it, so every later call
    // returns that same instance.
    org.setName("SomeMockOrganization");
    _carrier = org;
    return _carrier;
  }

  public OrganizationBase findOrganizationByName(String name) {
    // Matches by prefix of the configured organization's name. For example, a stored name "OrgA"
    // matches both "Org" and "OrgA". Returns null when nothing was configured or the prefix does
    // not match.
    return (_findByCriteria != null && _findByCriteria.getName().startsWith(name))? _findByCriteria : null;
  }

    /**
   * Get the master administration organization.
   */
  public  OrganizationBase getMasterAdmin() {
    // Returns the carrier field directly, so this is null until a carrier is set or
    // findCarrierOrganization has run.
    return _carrier;
  }

  public IQueryBeanResult findAllExternalOrganizations() {
    return (IQueryBeanResult) new ListQueryProcessor(_externalOrganizations, OrganizationBase.TYPE.get());
  }

  public OrganizationBase findByUser(UserBase user) {
    // The user argument is ignored, and every call returns the configured organization.
    return _findByUser;
  }

  public IQueryBeanResult findByCriteria(OrganizationSearchCriteriaBase criteria) {
    // The criteria are ignored. The result always wraps the single organization from
    // setFindByCriteria.
    return (IQueryBeanResult) new ListQueryProcessor(new OrganizationBase[] {_findByCriteria}, OrganizationBase.TYPE.get());
  }

  public IQueryBeanResult findOrganizationsWithZones() {
    // Returns the same list as findAllOrganizations. Zones are not checked.
    return (IQueryBeanResult) new ListQueryProcessor(_allOrganizations, OrganizationBase.TYPE.get());
  }


/**************************************************************************************************
     TEST HOOKS - CALL THESE METHODS TO ARRANGE THE RESULTS OF EACH QUERY BEFORE CALLING THE API.
 **************************************************************************************************/

  public void setFindAllOrganizations(List allOrganizations) {
    _allOrganizations = allOrganizations;
  }

  public void setFindCarrierOrganization(OrganizationBase carrier) {
    _carrier = carrier;
  }

  public void setFindAllExternalOrganizations(List externalOrganizations) {
    _externalOrganizations = externalOrganizations;  
  }

  public void setFindOrganizationByUser(OrganizationBase findByUser) {
    _findByUser = findByUser;
  }

  public void setFindAllTopExternalOrganizations(List topExternalOrganizations) {
    _topExternalOrganizations = topExternalOrganizations;  
  }

  public void setFindByCriteria(OrganizationBase findByCriteria) {
    _findByCriteria = findByCriteria;
  }

  OrganizationBase _carrier;
  OrganizationBase _findByUser;
  OrganizationBase _findByCriteria;
  List _allOrganizations;
  List _externalOrganizations;
  List _topExternalOrganizations;
  Map _findByParentIdLookup = new HashMap();
}
