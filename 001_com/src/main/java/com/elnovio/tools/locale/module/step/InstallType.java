/*
 * Lists the install modes, each tied to its step definition file; fromString accepts any letter
 * case, so "upgrade" yields UPGRADE.
 */
package com.elnovio.tools.locale.module.step;

public enum InstallType {
  INSTALL( "installation.xml" ),
  UNINSTALL( "uninstall.xml" ),
  UPGRADE( "upgrade.xml" );

  private String _stepFile;

  InstallType( String file) {
    _stepFile = file;
  }

  public String getStepFile() {
    return _stepFile;
  }

  public static InstallType fromString( String type ) {
    return valueOf( type.toUpperCase() );
  }
}
