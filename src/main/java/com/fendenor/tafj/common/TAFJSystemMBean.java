package com.fendenor.tafj.common;

/**
 * interface (MBean) for management of the TAFJSystem.
 *
 */
public interface TAFJSystemMBean {
  
   /**
    * getPathTAFJHome.
    * @return the Path of the TAFJHome
    */
  String getPathTAFJHome();
 
  /**
   * getPathTAFJHomeConfig.
   * @return the Path of the Config Directory
   */
 String getPathTAFJHomeConfig() ;
 
 /**
   * getPathTAFJHomePropertiesFile.
   * @return the Path of the PropertyFile
   */
 String getPathTAFJHomePropertiesFile() ;
 
 /**
  * getPathLogConfigurationFile.
  * @return the Path of the log configuration file.
  */
 String getPathLogConfigurationFile() ;
 
 /**
  * getPathLogTAFJ.
  * @return the Path of the TAFJ logfile.
  */
 String getPathLogTAFJ() ;
 
 /**
  * getPathLogDBTools.
  * @return the Path of the LogDBTools file
  */
 String getPathLogDBTools() ;
 
 /**
  * getPathLogT24.
  * @return the Path of the LogT24 file.
  */
 String getPathLogT24() ;
 
 /**
  * getPropertiesCurrent.
  * @return a String array containing the current Properties
  */
 String[] getPropertiesCurrent() ;
 
 /**
  * getHostNameTAFJ.
  * @return the Hostname of TAFJ.
  */
 String getHostNameTAFJ() ;
     
 /**
  * getHostNameOS.
  * @return the Hostname the OS uses for LocalHost.
  */
 String getHostNameOS() ;
  
 /**
  * getSettingTimeZone.
  * @return the Timezone for the TAFJSystem.
  */
 String getSettingTimeZone() ;
 
 /**
  * getSettingLocal.
  * @return the Locale for the TAFJSystem.
  */
 String getSettingLocal() ;
 
 /**
  * getSystemClassLoader.
  * @return a String array containing the ClassLoaderList.
  */
 String[] getSystemClassLoader();
 
 /**
  * getProcessID.
  * @return the Processes ID of the TAFJSystem.
  */
 String getProcessID() ;
 
 /**
  * getProjectName the project name of this TAFJ
  * 
  * @return name of the project
  */
 String getProjectName() ;

 /**
  * @return true if Multitenancy is active.
  */
 boolean isMultiTenant();

 /**
  * Returns the tenants known to the system; see isMultiTenant for whether tenancy is active.
  */
 String[] getMultiTenantList();
}
