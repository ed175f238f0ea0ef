/*
 * Shared JPA repository that turns deletes into soft deletes where it can and runs Searchable
 * queries built from JPQL strings. The constructor resolves per entity class the id attribute
 * name, a @LogicDelete annotation searched up the superclass chain and the query-cache settings,
 * then precomputes the delete JPQL. Every delete path picks one of three modes in the same order:
 * the annotated field, the LogicDeletable isDelete flag, or a physical delete. Searches convert
 * the Searchable to the entity class, then the SearchCallback appends conditions, ordering,
 * parameter values and paging to a base JPQL string that setters can replace.
 */
package com.zalsatia.framework.rest.repository;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import com.zalsatia.framework.rest.annotation.EnableQueryCache;
import com.zalsatia.framework.rest.annotation.LogicDelete;
import com.zalsatia.framework.rest.eneity.AbstractEntity;
import com.zalsatia.framework.rest.eneity.type.LogicDeletable;
import com.zalsatia.framework.rest.repository.callback.SearchCallback;
import com.zalsatia.framework.rest.support.Searchable;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.transaction.Transactional;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.util.Assert;

public class BaseRepositoryImpl<T extends AbstractEntity, ID extends Serializable> extends SimpleJpaRepository<T, ID>
    implements BaseRepository<T, ID>  {

  private final String LOGIC_DELETE_ALL_QUERY_STRING;
  private final String DELETE_ALL_QUERY_STRING;

  protected final EntityManager em;
  protected final Class<T> entityClass;
  protected final JpaEntityInformation<T, ID> entityInformation;
  protected final String entityName;
  protected final String idName;
  protected final LogicDelete logicDelete;
  protected final boolean enableQueryCache;
  protected final String cacheRegion;
  /**
   * The annotation's value converted once to its declared type, so every soft delete binds the
   * same object as :deleteValue.
   */
  protected final Object deleteValue;


  /**
   * Turns Searchable conditions into JPQL and bound values; it can be replaced through
   * setSearchCallback.
   */
  private SearchCallback searchCallback = SearchCallback.DEFAULT;

  /**
   * The base query strings end in "where 1=1 ", so conditions can be appended after them
   * uniformly.
   */
  private String countAllQl;
  private String findAllQl;

  public BaseRepositoryImpl(JpaEntityInformation<T, ID> entityInformation, EntityManager entityManager) {
    super(entityInformation, entityManager);

    this.em = entityManager;
    this.entityInformation = entityInformation;
    this.entityClass = entityInformation.getJavaType();
    this.entityName = entityInformation.getEntityName();
    // Takes the first id attribute name only.
    this.idName = entityInformation.getIdAttributeNames().iterator().next();
    this.logicDelete = this.getLogicDelete(this.entityClass);

    // Example: an entity named User gives "delete from User x where x in :ids".
    this.DELETE_ALL_QUERY_STRING = String.format("delete from %s x where x in :ids", entityName);
    this.countAllQl = String.format("select count(x) from %s x where 1=1 ", entityName);
    this.findAllQl =  String.format("select x from %s x where 1=1 ", entityName);

    if(this.logicDelete != null){
      this.deleteValue = Convert.convert(this.logicDelete.type(),this.logicDelete.value());
      // of() names the field to update; of = "status" yields "update User x set
      // x.status=:deleteValue where x in :ids".
      this.LOGIC_DELETE_ALL_QUERY_STRING = String.format("update %s x set x.%s=:deleteValue where x in :ids", entityName, this.logicDelete.of());
    }else{
      this.deleteValue = null;
      this.LOGIC_DELETE_ALL_QUERY_STRING = "";
    }

    EnableQueryCache queryCache = this.getEnableQueryCache(this.entityClass);
    if(queryCache != null){
      this.enableQueryCache = queryCache.value();
      this.cacheRegion = queryCache.region();
    }else{
      this.enableQueryCache = false;
      this.cacheRegion = null;
    }
  }
  /**
   * Recurses up the superclass chain, stops before Object, and returns null when no class carries
   * the annotation.
   */
  private EnableQueryCache getEnableQueryCache(Class<?> entityClass) {
    EnableQueryCache enableQueryCacheAnnotation = AnnotationUtils.findAnnotation(entityClass,EnableQueryCache.class);
    if(enableQueryCacheAnnotation == null
      && entityClass.getSuperclass() != null
      && !"java.lang.Object".equals(entityClass.getSuperclass().getName())
      ){
      return getEnableQueryCache(entityClass.getSuperclass());
    }else{
      return enableQueryCacheAnnotation;
    }
  }

  /**
   * Same upward search as getEnableQueryCache, but using Hutool's annotation lookup.
   */
  private LogicDelete getLogicDelete(Class<?> entityClass) {
    LogicDelete logicDelete = AnnotationUtil.getAnnotation(entityClass,LogicDelete.class);
    if(logicDelete == null
            && entityClass.getSuperclass() != null
            && !"java.lang.Object".equals(entityClass.getSuperclass().getName())
            ){
      return getLogicDelete(entityClass.getSuperclass());
    }else{
      return logicDelete;
    }
  }

    @Override
    @Transactional(rollbackOn = Exception.class)
    public void delete(T t) {
        Assert.notNull(t, "Entity must not be null!");
        if(this.logicDelete != null){
            // Builds the setter name from the field, so "status" becomes setStatus, and invokes it
            // reflectively with deleteValue; the entity is then saved, not removed.
            ReflectUtil.invoke(t,StrUtil.upperFirstAndAddPre(this.logicDelete.of(),"set"),this.deleteValue);
            this.save(t);
        }else{
            // Second choice: an entity implementing LogicDeletable gets its isDelete flag set to
            // true.
            if(t instanceof LogicDeletable ){
                ((LogicDeletable)t).markDeleted();
                this.save(t);
            }else{
                // Only an entity with neither mechanism is removed from the table.
                super.delete(t);
            }
        }
    }

    @Override
    @Transactional(rollbackOn = Exception.class)
    public void deleteById(ID id) {
        // getOne returns a lazy reference, so a missing id raises an exception only when the
        // reference is first accessed.
        T t = super.getOne(id);
        this.delete(t);
    }

    /**
     * 批量删除。
     *
     * @param entities
     */
    @Transactional(rollbackOn = Exception.class)
    public void deleteInBatch(Iterable<T> entities) {
        // An empty input is a no-op; otherwise the entities are collected into a set, which drops
        // duplicates, and bound as :ids.
        Iterator<T> iter = entities.iterator();
        if (iter.hasNext()) {
            Set<T> models = new HashSet<>();
            iter.forEachRemaining(models::add);
            // The mode order mirrors delete(T). It runs as one bulk statement, so it skips save,
            // and entities already loaded in the persistence context are not refreshed.
            Query query = em.createQuery(
                   this.logicDelete != null?
                    this.LOGIC_DELETE_ALL_QUERY_STRING:
                            (
                                    LogicDeletable.class.isAssignableFrom(this.entityClass)?
                                    String.format("update %s x set x.isDelete=true where x in :ids", entityName)
                                            :this.DELETE_ALL_QUERY_STRING
                            )
            );
            query.setParameter("ids", models);
            // Only the annotated-field query declares :deleteValue, so it is bound only in that
            // mode.
            if(this.logicDelete != null){
              query.setParameter("deleteValue",this.deleteValue);
            }
            query.executeUpdate();
        }
    }

    @Override
    @Transactional(rollbackOn = Exception.class)
    public void deleteAll() {
      // Dropping the where clause makes the statement hit every row, e.g. "update User x set
      // x.status=:deleteValue " or "delete from User x ".
      String ql =
      this.logicDelete!=null?
      this.LOGIC_DELETE_ALL_QUERY_STRING.replace("where x in :ids", "")
              :(
              LogicDeletable.class.isAssignableFrom(this.entityClass)?
                      String.format("update %s x set x.isDelete=true", entityName)
                      :
                      this.DELETE_ALL_QUERY_STRING.replace("where x in :ids", "")
      );
        Query query = em.createQuery(ql);
        if(this.logicDelete != null){
          query.setParameter("deleteValue",this.deleteValue);
        }
        query.executeUpdate();
    }

    @Override
    public boolean existsById(ID id) {
      // Answers by loading the entity rather than by running a count query.
      return this.findById(id).isPresent();
    }
    @Override
    public T findOne(ID id) {
       // Returns null instead of an Optional when nothing matches.
       return this.findById(id).orElse(null);
    }

    @Override
    @Transactional(rollbackOn = Exception.class)
    public void deleteInBatch(ID[] ids){
        if(ArrayUtil.isNotEmpty(ids)) {
            // Builds detached placeholders that hold only the id, so no rows are loaded before the
            // bulk statement; newInstance needs an accessible no-arg constructor.
            Set<T> models = new HashSet<>(ids.length);
            for (ID id : ids) {
                T model = null;
                try {
                    model = entityClass.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("batch delete " + entityClass + " exception", e);
                }
                try {
                    // Writes the id field directly by name, without going through a setter.
                    ReflectUtil.setFieldValue(model, idName, id);
                } catch (Exception e) {
                    throw new RuntimeException("batch delete " + entityClass + " exception, can not set id", e);
                }
                models.add(model);
            }
            // Delegates to the Iterable overload, which chooses the delete mode.
            this.deleteInBatch(models);
        }
    }

    @Override
    public Page<T> findAll(Searchable searchable){
        List<T> list = findAll(findAllQl,searchable,searchCallback);
        // The total comes from a separate count query only when paging is requested; otherwise it
        // is the size of the list.
        long total = searchable.hasPageable()?count(searchable):list.size();
        return new PageImpl<>(list,searchable.getPage(),total);
    }

    @Override
    public List<T> findList(Searchable searchable){
        return findAll(findAllQl,searchable,searchCallback);
    }


    @Override
    public long count(Searchable searchable){
        return count(countAllQl,searchable,searchCallback);
    }

    private long count(String ql, Searchable searchable, SearchCallback searchCallback) {
        // Order matters: the Searchable is adjusted and converted to the entity class before the
        // callback reads it to build the JPQL.
        searchable.changeDataCondition();
        this.assertConverted(searchable);
        StringBuilder s = new StringBuilder(ql);
        searchCallback.prepareQl(s,searchable);
        // The count query gets only the conditions and their values, with no ordering or paging.
        Query query = em.createQuery(s.toString());
        this.applyEnableQueryCache(query);
        searchCallback.setValues(query,searchable);
        // The cast relies on JPQL count returning a Long.
        return (long) query.getSingleResult();
    }

    private List<T> findAll(String ql, Searchable searchable, SearchCallback searchCallback) {
        searchable.changeDataCondition();
        this.assertConverted(searchable);
        StringBuilder s = new StringBuilder(ql);
        searchCallback.prepareQl(s,searchable);
        // Ordering is appended after the conditions; paging is applied to the query only after the
        // values are bound.
        searchCallback.prepareOrder(s,searchable);
        Query query = em.createQuery(s.toString());
        this.applyEnableQueryCache(query);
        searchCallback.setValues(query,searchable);
        searchCallback.setPageable(query,searchable);
        return query.getResultList();
    }

    /**
     * Converts only once, so a Searchable used for both the find and the count is not converted
     * twice.
     */
    private void assertConverted(Searchable searchable){
      if(!searchable.isConverted()){
        searchable.convert(this.entityClass);
      }
    }
  /**
   * Binds positional parameters starting at index 1, the first index JPA uses.
   */
  private void setParameters(Query query, Object... params) {
    if (params != null) {
      for (int i = 0; i < params.length; i++) {
        query.setParameter(i + 1, params[i]);
      }
    }
  }


  /**
   * The region hint depends only on the annotation being found, not on its value flag.
   */
  public void applyEnableQueryCache(Query query){
    if(this.enableQueryCache){
      query.setHint("org.hibernate.cacheable", true);
    }
    if(this.cacheRegion != null){
      query.setHint("org.hibernate.cacheRegion", this.cacheRegion);
    }
  }
    /**
     * Changes how every later search builds its query.
     */
    public void setSearchCallback(SearchCallback searchCallback){
        this.searchCallback = searchCallback;
    }

    /**
     * Replaces the base count JPQL; conditions from the callback are appended to the end of it.
     */
    public void setCountAllQl(String countAllQl) {
        this.countAllQl = countAllQl;
    }

    /**
     * Replaces the base find JPQL that conditions and ordering are appended to.
     */
    public void setFindAllQl(String findAllQl){
        this.findAllQl = findAllQl;
    }

}
