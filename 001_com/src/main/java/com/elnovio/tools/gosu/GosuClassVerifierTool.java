/*
 * Command-line tool that takes every type name known to the default Gosu class loader, resolves
 * each type and builds its type info. It prints one line for each type that succeeds and reports
 * the error cause for each type that fails.
 */
package com.elnovio.tools.gosu;

import com.elnovio.tools.ConfigTool;
import com.elnovio.tools.ConfigToolMain;

import gw.api.system.server.Runlevel;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;

import java.util.Set;

import org.apache.commons.cli.CommandLine;

public class GosuClassVerifierTool extends ConfigToolMain implements ConfigTool
{

  public static void main(String[] args) throws Throwable
  {
    new GosuClassVerifierTool().execute(args);
  }

  @Override
  protected ConfigTool createTool(CommandLine cmdLine)
  {
    // The tool object is its own ConfigTool, so command-line options are not read.
    return this;
  }

  @Override
  protected Runlevel getRequiredRunlevel()
  {
    return Runlevel.NONE;
  }

  @Override
  protected String getShortName()
  {
    return "Gosu Class Verifier";
  }



  @Override
  public void runTool() throws Exception
  {
    Set<? extends CharSequence> typeNames = GosuClassTypeLoader.getDefaultClassLoader().getAllTypeNames();
    verifyTypes(typeNames);
  }

  @Override
  public String getLongName()
  {
    return "Elnovio Gosu Class Verifier";
  }

  private void verifyTypes( Set<? extends CharSequence> allTypeNames ) throws Exception
  {
    for(CharSequence typeName : allTypeNames)
    {
      try
      {
        final IType aType = TypeSystem.getByFullName(typeName.toString());
        // The returned info is unused; the call is made only for any failure it may throw.
        aType.getTypeInfo();
        System.out.println("**** Verified class " + typeName);
      }
      catch( Throwable t )
      {
        // The cause is reported in place of its wrapper when one exists, and the loop then goes on
        // to the next type.
        final Throwable cause = t.getCause() != null ? t.getCause() : t;
        System.out.println( cause.getMessage() );
        cause.printStackTrace();
      }
    }
  }
}
