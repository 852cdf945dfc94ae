package cn.draridex.framework.config;

import java.io.IOException;
import java.io.InputStream;

import javax.sql.DataSource;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.apache.ibatis.type.JdbcType;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Stand-in for the Spring configuration that the framework's host builds: the DataSource from
 * hisframework.properties (a system property of the same name wins), MyBatis reading every
 * mapper XML in the classpath folder mapper/, and a component scan of cn.draridex, which finds
 * the commDAO bean.
 */
@org.springframework.context.annotation.Configuration
@ComponentScan("cn.draridex")
@PropertySource("classpath:hisframework.properties")
public class FrameworkConfig {

	@Bean
	public DataSource dataSource(Environment settings) {
		return new PooledDataSource("org.mariadb.jdbc.Driver", settings.getProperty("jdbc.url"),
				settings.getProperty("jdbc.username"), settings.getProperty("jdbc.password"));
	}

	@Bean
	public SqlSessionFactory sqlSessionFactory(DataSource dataSource) throws IOException {
		Configuration configuration = new Configuration(
				new org.apache.ibatis.mapping.Environment("his", new JdbcTransactionFactory(), dataSource));
		configuration.setJdbcTypeForNull(JdbcType.NULL);
		for (Resource mapper : new PathMatchingResourcePatternResolver().getResources("classpath*:mapper/*.xml")) {
			try (InputStream in = mapper.getInputStream()) {
				new XMLMapperBuilder(in, configuration, mapper.getURL().toString(), configuration.getSqlFragments())
						.parse();
			}
		}
		return new SqlSessionFactoryBuilder().build(configuration);
	}
}
