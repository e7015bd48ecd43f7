/*
 * STAND-IN for org.simpleflatmapper:sfm-sql2o, which no registry here serves.
 * Written from DAO's calls only: sql2o asks it for a ResultSetHandlerFactory, and each row is handed
 * to sfm-jdbc's JdbcMapper (the served package), which maps columns such as SESSION_DEALER_FIRSTNAME
 * onto session.dealer.firstName. A String target takes the value of the row's one column.
 */
package org.simpleflatmapper.sql2o;

import java.util.HashMap;
import java.util.Map;

import org.simpleflatmapper.jdbc.JdbcMapper;
import org.simpleflatmapper.jdbc.JdbcMapperFactory;
import org.sql2o.ResultSetHandler;
import org.sql2o.ResultSetHandlerFactory;
import org.sql2o.ResultSetHandlerFactoryBuilder;
import org.sql2o.quirks.Quirks;

public class SfmResultSetHandlerFactoryBuilder implements ResultSetHandlerFactoryBuilder {

    private boolean caseSensitive;
    private boolean autoDeriveColumnNames;
    private boolean throwOnMappingError = true;
    private Map<String, String> columnMappings = new HashMap<>();
    private Quirks quirks;

    @Override
    public <E> ResultSetHandlerFactory<E> newFactory(Class<E> type) {
        if (type == String.class) {
            return metaData -> resultSet -> type.cast(resultSet.getString(1));
        }
        return metaData -> {
            JdbcMapper<E> mapper = JdbcMapperFactory.newInstance().newBuilder(type).addMapping(metaData).mapper();
            return (ResultSetHandler<E>) mapper::map;
        };
    }

    @Override
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    @Override
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    @Override
    public boolean isAutoDeriveColumnNames() {
        return autoDeriveColumnNames;
    }

    @Override
    public void setAutoDeriveColumnNames(boolean autoDeriveColumnNames) {
        this.autoDeriveColumnNames = autoDeriveColumnNames;
    }

    @Override
    public boolean isThrowOnMappingError() {
        return throwOnMappingError;
    }

    @Override
    public void throwOnMappingError(boolean throwOnMappingError) {
        this.throwOnMappingError = throwOnMappingError;
    }

    @Override
    public Map<String, String> getColumnMappings() {
        return columnMappings;
    }

    @Override
    public void setColumnMappings(Map<String, String> columnMappings) {
        this.columnMappings = columnMappings;
    }

    @Override
    public Quirks getQuirks() {
        return quirks;
    }

    @Override
    public void setQuirks(Quirks quirks) {
        this.quirks = quirks;
    }
}
