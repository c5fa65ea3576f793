// Stand-in for the Gosu runtime's template read by a template host (ITemplateHost.getTemplate), ready
// to be run by it.
package gw.lang.parser.template;

public interface ITemplateGenerator {
}
