/*
 * Each call opens its own MyBatis session; batchInsert alone queues every row in a batch executor
 * and commits once.
 */
package cn.draridex.framework.dao;

import cn.draridex.framework.comm.iface.IDAO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Stand-in for the framework's data access bean commDAO, over MyBatis: each call runs in a
 * session of its own and commits.
 */
@Repository("commDAO")
public class CommDAO implements IDAO {
	@Autowired
	private SqlSessionFactory sqlSessionFactory;

	public List<Map<String, Object>> select(String statement, Map params) {
		try (SqlSession session = sqlSessionFactory.openSession(true)) {
			return session.selectList(statement, params);
		}
	}

	public Object selectOne(String statement, Map params) {
		try (SqlSession session = sqlSessionFactory.openSession(true)) {
			return session.selectOne(statement, params);
		}
	}

	public void batchInsert(String statement, List<Map<String, Object>> rows) {
		try (SqlSession session = sqlSessionFactory.openSession(ExecutorType.BATCH, false)) {
			for (Map<String, Object> row : rows) {
				session.insert(statement, row);
			}
			session.commit();
		}
	}

	public int update(String statement, Map params) {
		try (SqlSession session = sqlSessionFactory.openSession(true)) {
			return session.update(statement, params);
		}
	}

	public int delete(String statement, Map params) {
		try (SqlSession session = sqlSessionFactory.openSession(true)) {
			return session.delete(statement, params);
		}
	}
}
