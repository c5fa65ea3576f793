/*
 * Supplies a readiness condition for one application, named by its short name. Each time the
 * condition is evaluated, it looks up the app's base URL and issues a GET to the /ping?v=2
 * endpoint. It then reads runLevelName from the JSON reply as a Runlevel. The condition is true
 * only for a run level ordered after NONE. I/O errors, a missing body, unparsable JSON or a
 * missing or non-string field all yield false, so the caller keeps waiting.
 */
package com.elnovio.tools.server;

import com.elnovio.tools.services.ConditionFactory;

import gw.api.suite.ElnovioProductInfo;
import gw.api.suite.ElnovioSuiteUtil;
import gw.api.system.server.Runlevel;
import gw.pl.logging.LoggerCategory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;

public final class WebAppReadyConditionFactory implements ConditionFactory {

  private final Logger _logger = LoggerCategory.TEST;

  @Override
  public BooleanSupplier newCondition(String[] args) {
    // For example, {"cc"} yields a condition, while {} or {"cc", "pc"} fail here, before any
    // request is made.
    if (args.length != 1) {
      throw new IllegalArgumentException(
          "Expecting a single argument representing the short name of the app " +
              "to wait for (e.g., cc). Got: " + Arrays.toString(args)
      );
    }

    String appName = args[0];
    // The lookup and request run on every call of the returned supplier, not here. An unknown app
    // name therefore fails only when the condition is first evaluated.
    return () -> check(appName);
  }

  private boolean check(String appName) {
    // Determine the base URL of the specified application

    ElnovioProductInfo productInfo = ElnovioSuiteUtil.getProductInfo(appName);
    if (productInfo == null) {
      throw new IllegalArgumentException("Could not determine URL info for app '" + appName + "'");
    }

    String pingURI = productInfo.getUrl() + "/ping?v=2";
    _logger.info("Requesting {}...", pingURI);
    // A fresh client is built for each check. Both the client and the response are closed on every
    // exit, including the return from inside the block.
    try (CloseableHttpClient client = HttpClients.createDefault();
         CloseableHttpResponse response = client.execute(new HttpGet(pingURI))) {
      HttpEntity entity = response.getEntity();
      // A response without a body falls through to the final return false.
      if (entity != null) {
        String content = EntityUtils.toString(entity, StandardCharsets.UTF_8); // assume JSon
        Runlevel runLevel = parseRunLevel(content);
        if (runLevel != null) {
          _logger.info("Application {} is at run level {}", productInfo.getName(), runLevel);
        }

        // Any run level above NONE counts as ready
        return runLevel != null && runLevel.compareTo(Runlevel.NONE) > 0;
      }
    } catch (IOException ex) {
      // For example, a refused connection while the app is still down lands here. It is logged
      // only at debug level, and the check reports false so polling continues.
      _logger.debug("Encountered exception while calling {}", pingURI, ex);
    }
    return false;
  }

  // Parse the "runLevelName" value out of the ping response's JSon
  private Runlevel parseRunLevel(String pingResponse) {
    JSONParser parser = new JSONParser();
    Object response;
    try {
      response = parser.parse(pingResponse);
    } catch (ParseException ex) {
      _logger.debug("Failed to parse ping response '{}'", pingResponse, ex);
      return null;
    }

    // For example, {"runLevelName":"NONE"} gives NONE, which check treats as not ready.
    // {"runLevelName":3} or a top-level array gives null.
    if (response instanceof JSONObject) {
      Object runLevelValue = ((JSONObject) response).get("runLevelName");
      if (runLevelValue instanceof String) {
        // A string that matches no Runlevel constant makes valueOf throw IllegalArgumentException,
        // which is not caught here or in check.
        return Runlevel.valueOf((String) runLevelValue);
      }
    }

    return null;
  }
}
