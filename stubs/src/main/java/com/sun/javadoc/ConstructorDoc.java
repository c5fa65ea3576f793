// Stand-in for the classic doclet API (gone from Java 17, served by no registry), kept to the members
// the GosuDoc classes and the HtmlDoclet stand-in call.
package com.sun.javadoc;

public interface ConstructorDoc extends ExecutableMemberDoc {
}
