/*
 * Holds one import work record: application and table, status and error log, record counts,
 * processing time, finish date, type, and view creation with its error log. The record id is fixed
 * by the constructor. Every other value starts null and is filled through the with... methods.
 * Each of these assigns in place and returns the same object, so calls can be chained. Values are
 * stored as given, with no checks or conversion.
 */
package com.fendenor.tafj.dataaccess.view;

public class TAFJWork
{
  private Integer recId;
  private String applName;
  private String tableName;
  private String status;
  private String tableErrorLog;
  private Integer maxRecs;
  private Integer numberOfRecords;
  private Integer processTime;
  private String finishedDate;
  private String type;
  private String viewCreated;
  private String viewErrorLog;
  
  public Integer getRecId()
  {
    return recId;
  }
  
  public String getApplName() {
    return applName;
  }
  
  public String getTableName() {
    return tableName;
  }
  
  public String getStatus() {
    return status;
  }
  
  public String getTableErrorLog() {
    return tableErrorLog;
  }
  
  public Integer getMaxRecs() {
    return maxRecs;
  }
  
  public Integer getNumberOfRecords() {
    return numberOfRecords;
  }
  
  public Integer getProcessTime() {
    return processTime;
  }
  
  public String getFinishedDate() {
    return finishedDate;
  }
  
  public String getType() {
    return type;
  }
  
  public String getViewCreated() {
    return viewCreated;
  }
  
  public String getViewErrorLog() {
    return viewErrorLog;
  }
  
  /**
   * The id has no setter, so it keeps the value passed here.
   */
  public TAFJWork(Integer recId2) {
    recId = recId2;
  }
  
  /**
   * Returns this rather than a copy, so a chain like new TAFJWork(1).withApplName(a).withStatus(s)
   * builds up a single instance.
   */
  public TAFJWork withApplName(String applName) {
    this.applName = applName;
    return this;
  }
  
  public TAFJWork withTableName(String tableName2) {
    tableName = tableName2;
    return this;
  }
  
  public TAFJWork withStatus(String status2) {
    status = status2;
    return this;
  }
  
  public TAFJWork withTableErrorLog(String tableErrorLog) {
    this.tableErrorLog = tableErrorLog;
    return this;
  }
  
  public TAFJWork withMaxRecs(Integer maxRecs) {
    this.maxRecs = maxRecs;
    return this;
  }
  
  public TAFJWork withNumberOfRecords(Integer numberOfRecords) {
    this.numberOfRecords = numberOfRecords;
    return this;
  }
  
  public TAFJWork withProcessTime(Integer processTime) {
    this.processTime = processTime;
    return this;
  }
  
  public TAFJWork withFinishedDate(String finishedDate) {
    this.finishedDate = finishedDate;
    return this;
  }
  
  public TAFJWork withType(String type) {
    this.type = type;
    return this;
  }
  
  public TAFJWork withViewCreated(String viewCreated) {
    this.viewCreated = viewCreated;
    return this;
  }
  
  public TAFJWork withViewErrorLog(String viewErrorLog) {
    this.viewErrorLog = viewErrorLog;
    return this;
  }
}
