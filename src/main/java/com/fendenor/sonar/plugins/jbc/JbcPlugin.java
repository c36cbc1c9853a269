/*
 * Registers the jbc plugin with the platform: its language and quality profile, language and
 * plugin properties, metrics, rating computations and rules definition. It also registers the
 * component builder, highlighting, issues loader, CPD and coverage sensors. The platform creates
 * these classes and runs the sensors, each limited to the "jbc" language.
 */
package com.fendenor.sonar.plugins.jbc;

import com.fendenor.sonar.plugins.build.JbcComponentBuilderSensor;
import com.fendenor.sonar.plugins.colorizer.JbcHighlightingSensor;
import com.fendenor.sonar.plugins.coverage.JbcCoverageSensor;
import com.fendenor.sonar.plugins.cpd.JbcCpdSensor;
import com.fendenor.sonar.plugins.languages.JbcLanguage;
import com.fendenor.sonar.plugins.languages.JbcLanguageProperties;
import com.fendenor.sonar.plugins.languages.JbcPrecompilerQualityProfile;
import com.fendenor.sonar.plugins.measures.ComputeJbcRating;
import com.fendenor.sonar.plugins.measures.ComputeJbcRatingAverage;
import com.fendenor.sonar.plugins.measures.JbcMetrics;
import com.fendenor.sonar.plugins.rules.JbcIssuesLoaderSensor;
import com.fendenor.sonar.plugins.rules.JbcRulesDefinition;
import com.fendenor.sonar.plugins.settings.JbcProperties;

import org.sonar.api.Plugin;

public class JbcPlugin implements Plugin {

  @Override
  public void define(Context context) {
    context.addExtensions(JbcLanguage.class, JbcPrecompilerQualityProfile.class);
    // Language properties and plugin properties are each added as lists of extensions.
    context.addExtensions(JbcLanguageProperties.getProperties());
    context.addExtensions(JbcMetrics.class, ComputeJbcRating.class, ComputeJbcRatingAverage.class);
    context.addExtension(JbcComponentBuilderSensor.class);
    // The coverage sensor reads its report path through JbcProperties. The CPD sensor reads the
    // "sonar.jbc.duplication" settings from the context configuration.
    context.addExtensions(JbcRulesDefinition.class, JbcHighlightingSensor.class,
            JbcIssuesLoaderSensor.class, JbcCpdSensor.class, JbcCoverageSensor.class);

    context.addExtensions(JbcProperties.getProperties());
  }
}
