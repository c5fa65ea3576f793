// Stand-in for the Gosu parser's message keys, those the parser stand-in reports.
package gw.lang.parser.resources;

public final class Res {
  // Warnings: a name written in another case than its declaration; arguments (written, declared).
  public static final ResourceKey MSG_VAR_CASE_MISMATCH = new ResourceKey("MSG_VAR_CASE_MISMATCH");
  public static final ResourceKey MSG_FUNCTION_CASE_MISMATCH = new ResourceKey("MSG_FUNCTION_CASE_MISMATCH");
  public static final ResourceKey MSG_TYPE_CASE_MISMATCH = new ResourceKey("MSG_TYPE_CASE_MISMATCH");
  public static final ResourceKey MSG_PROPERTY_CASE_MISMATCH = new ResourceKey("MSG_PROPERTY_CASE_MISMATCH");
  // Errors.
  public static final ResourceKey MSG_SYNTAX_ERROR = new ResourceKey("MSG_SYNTAX_ERROR");
  public static final ResourceKey MSG_TYPE_MISMATCH = new ResourceKey("MSG_TYPE_MISMATCH");
  public static final ResourceKey MSG_BAD_IDENTIFIER_NAME = new ResourceKey("MSG_BAD_IDENTIFIER_NAME");
  public static final ResourceKey MSG_NO_PROPERTY_DESCRIPTOR_FOUND = new ResourceKey("MSG_NO_PROPERTY_DESCRIPTOR_FOUND");
  public static final ResourceKey MSG_NO_SUCH_FUNCTION = new ResourceKey("MSG_NO_SUCH_FUNCTION");

  private Res() {
  }
}
