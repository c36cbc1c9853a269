package com.fendenor.tafj.dataaccess;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

/** The record path on an H2 database made in a temporary home, as the shipped home has it. */
class H2RecordPathTest extends RecordPathChecks {

    @Override
    List<String> jdbcSettings(Path home) {
        // <tafj.home> stays in the URL as written. AUTO_SERVER=TRUE lets more than one process
        // open the database file.
        return Arrays.asList("temn.tafj.jdbc.url = jdbc:h2:<tafj.home>/data/db/tafj;AUTO_SERVER=TRUE",
                "temn.tafj.jdbc.driver = org.h2.Driver", "temn.tafj.jdbc.username = tafj", "temn.tafj.jdbc.password = tafj");
    }
}
