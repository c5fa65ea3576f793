// Stand-in for the platform's formats of the security dictionary.
package gw.api.tools;

public enum SecurityDictionaryOutputFormat {
  XML,
  HTML
}
