/*
 * Replaces the organization finder in tests. init registers an instance globally through
 * PLDependencies and returns it, so the test can set canned answers. Each finder method returns a
 * preset organization or wraps a preset list in a ListQueryProcessor. Arguments are ignored,
 * except for the name used in the prefix match.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.domain.community.OrganizationFinder;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.ListQueryProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.IQueryBeanResult;
import gw.pl.community.entity.Organization;
import gw.pl.community.entity.OrganizationSearchCriteria;
import gw.pl.community.entity.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganizationFinderMock implements OrganizationFinder
{

  Organization _carrier;
  Organization _findByUser;
  Organization _findByCriteria;
  List _allOrganizations;
  List _externalOrganizations;
  List _topExternalOrganizations;
  Map _findByParentIdLookup = new HashMap();

  public static OrganizationFinderMock init()
  {
    // Creates a fresh mock on each call, replacing any finder registered earlier.
    return init( new OrganizationFinderMock() );
  }

  public static OrganizationFinderMock init( OrganizationFinderMock organizationFinderMock )
  {
    PLDependencies.setOrganizationFinder( organizationFinderMock );
    return organizationFinderMock;
  }


  public IQueryBeanResult findAllOrganizations() {
    // Wraps whatever list setFindAllOrganizations stored; findOrganizationsWithZones returns the
    // same list.
    return new ListQueryProcessor( _allOrganizations, Organization.TYPE.get() );
  }

  public Organization findCarrierOrganization()
  {
    if( _carrier != null )
    {
      return _carrier;
    }
    else
    {
      // Built lazily in a new bundle and cached, so later calls and getMasterAdmin return this
      // same organization.
      Organization org = (Organization) Organization.TYPE.newInstance( new EntityBundleImpl() );
       InternalMethods.asOrganizationInternal( org ).setName("SomeMockOrganization");
      _carrier = org;
      return _carrier;
    }
  }

  public Organization findOrganizationByName(String name) 
  {
    // Prefix match on the preset organization's name: with a preset named "Acme Corp", "Acme"
    // returns it and "Corp" gives null; with no preset the result is null.
    return (_findByCriteria != null && _findByCriteria.getName().startsWith(name) ) ? _findByCriteria : null;
  }

  public Organization getMasterAdmin()
  {
    // Returns null until findCarrierOrganization or setFindCarrierOrganization has filled the
    // carrier.
    return _carrier;
  }

  public IQueryBeanResult findAllExternalOrganizations()
  {
    return new ListQueryProcessor( _externalOrganizations, Organization.TYPE.get() );
  }

  public Organization findByUser(User user) {
    return _findByUser;
  }

  /**
   * The criteria are ignored; the result always holds one element, the preset organization, even
   * when that preset is null.
   */
  public IQueryBeanResult findByCriteria(OrganizationSearchCriteria criteria) {
    // Returning list rather than query cursor
    return new ListQueryProcessor( new Organization[]{_findByCriteria}, Organization.TYPE.get() );
  }

  public IQueryBeanResult findOrganizationsWithZones() {
    return new ListQueryProcessor( _allOrganizations, Organization.TYPE.get() );
  }

  public void setFindAllOrganizations( List allOrganizations ) {
    _allOrganizations = allOrganizations;
  }

  public void setFindCarrierOrganization( Organization carrier )
  {
    _carrier = carrier;
  }

  public void setFindAllExternalOrganizations( List externalOrganizations )
  {
    _externalOrganizations = externalOrganizations;
  }

  public void setFindOrganizationByUser( Organization findByUser )
  {
    _findByUser = findByUser;
  }

  public void setFindAllTopExternalOrganizations( List topExternalOrganizations )
  {
    _topExternalOrganizations = topExternalOrganizations;
  }

  public void setFindByCriteria(Organization findByCriteria)
  {
    _findByCriteria = findByCriteria;
  }
}
