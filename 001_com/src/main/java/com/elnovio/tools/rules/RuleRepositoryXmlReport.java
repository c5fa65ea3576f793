/*
 * Serializes a loaded RuleRepository as XML, with an optional xml-stylesheet instruction first.
 * Rule sets are grouped under "rulesets" elements by type, taken as the second-to-last segment of
 * the qualified name. Each rule set holds its rules, conditions, actions and nested subrules. The
 * root element's title combines the application name with today's date.
 */
package com.elnovio.tools.rules;

import com.elnovio.pl.system.server.Version;

import gw.internal.xml.XmlWriter;
import gw.internal.xml.XmlWriterFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * @exclude
 */
public class RuleRepositoryXmlReport {

  /**
   * SimpleDateFormat holds mutable state; each report instance has its own copy.
   */
  private DateFormat _format = new SimpleDateFormat( "yyyy-MM-dd" );

  public void writeReport( RuleRepository rules, String stylesheet, OutputStream output ) throws IOException {
    new XmlWriterFactory();
    XmlWriter xml = XmlWriterFactory.newDefaultXmlWriter(output);
    // A null stylesheet leaves out the processing instruction.
    if( stylesheet != null ) {
      xml.writeStyleSheet( "text/xsl", stylesheet );
    }

    List<String> names = rules.getRuleSetNames();
    // Collections.sort is stable, so within one type the names stay in the alphabetical order
    // getRuleSetNames returns; the sort makes each type contiguous, which the grouping loop relies
    // on.
    Collections.sort( names, new Comparator<String>() {
      public int compare( String o1, String o2 ) {
        return getRuleSetType( o1 ).compareTo( getRuleSetType( o2 ) );
      }
    } );

    xml.startElement( "report" );
    xml.addAttribute( "title", createTitle() );
    // Null means no "rulesets" element is open yet.
    String lastType = null;
    for( String name : names ) {
      String rsType = getRuleSetType( name );
      // A change of type closes the previous group, if any, and opens a new one.
      if( !rsType.equals( lastType ) ) {
        if( lastType != null ) {
          xml.endElement();
        }
        xml.startElement( "rulesets" );
        xml.addAttribute( "type", makePretty( rsType ) + " Rule Sets" );
        lastType = rsType;
      }
      writeRuleSet( xml, rules.getRuleSet( name ) );
    }
    // Closes the last rulesets element, when one was opened, and then report.
    if( lastType != null ) {
      xml.endElement();
    }
    xml.endElement();
    xml.close();
  }

  private void writeRuleSet( XmlWriter xml, RuleSet ruleset ) throws IOException {
    xml.startElement( "ruleset" );
    xml.addAttribute( "name", ruleset.getName() );
    xml.addAttribute( "description", ruleset.getDescription() );
    writeRules( xml, ruleset.getRules() );
    xml.endElement();
  }

  private void writeRules( XmlWriter xml, List<Rule> rules ) throws IOException {
    // An empty list writes no "rules" element at all.
    if( rules.size() > 0 ) {
      xml.startElement( "rules" );
      for( Rule rule : rules ) {
        writeRule( xml, rule );
      }
      xml.endElement();
    }
  }

  private void writeRule( XmlWriter xml, Rule rule ) throws IOException {
    xml.startElement( "rule" );
    xml.addAttribute( "name", rule.getName() );

    xml.startElement( "conditions" );
    // Condition and action text come straight from the source between the markers, and null when
    // the method was not found.
    xml.addText( rule.getCondition() );
    xml.endElement();

    xml.startElement( "actions" );
    xml.addText( rule.getActions() );
    xml.endElement();

    writeRules( xml, rule.getSubrules() );

    xml.endElement();
  }

  /**
   * "rules.Preupdate.FooRules" gives "Preupdate"; names from RuleRepository always have at least
   * two segments because they start with "rules.".
   */
  private String getRuleSetType( String name ) {
    String[] path = name.split( "\\." );
    return path[path.length - 2];
  }

  private String makePretty( String name ) {
    // Inserts a space before each uppercase letter after the first, then rewrites words starting
    // with "Pre" or "Post". For example, "EventFired" becomes "Event Fired", and "Preupdate"
    // becomes "Pre-update", giving the heading "Pre-update Rule Sets".
    int len = name.length();
    if( len > 1 ) {
      StringBuilder buf = new StringBuilder( len );
      buf.append( name.charAt( 0 ) );
      for( int i = 1; i < len; i++ ) {
        char ch = name.charAt( i );
        if( Character.isUpperCase( ch ) ) {
          buf.append( ' ' );
        }
        buf.append( ch );
      }
      name = buf.toString();
    }

    String[] words = name.split( " " );
    for( int i = 0; i < words.length; i++ ) {
      if( words[i].startsWith( "Pre" ) ) {
        words[i] = "Pre-" + words[i].substring( 3 );
      }
      else if( words[i].startsWith( "Post" ) ) {
        words[i] = "Post-" + words[i].substring( 4 );
      }
    }

    StringBuilder buf = new StringBuilder( name.length() );
    for( int i = 0; i < words.length; i++ ) {
      if( i > 0 ) {
        buf.append( ' ' );
      }
      buf.append( words[i] );
    }
    return buf.toString();
  }

  private String createTitle() {
    // The date part uses the yyyy-MM-dd pattern applied to the current time.
    return Version.getAppName() + " Rule Repository - " + _format.format( new Date() );
  }
}
