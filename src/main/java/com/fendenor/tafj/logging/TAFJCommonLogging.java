/*
 * Holds three shared facade loggers, obtained once from LoggerFactory under the DBIMPORT, DATABASE
 * and COMPILER enum names, for implementing classes to use.
 */
package com.fendenor.tafj.logging;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

public interface TAFJCommonLogging {

    Logger dbimportLogger = LoggerFactory.getLogger(TAFJDefaultLoggers.DBIMPORT.name());
    Logger databaseLogger = LoggerFactory.getLogger(TAFJDefaultLoggers.DATABASE.name());
    Logger compilerLogger = LoggerFactory.getLogger(TAFJDefaultLoggers.COMPILER.name());

}
