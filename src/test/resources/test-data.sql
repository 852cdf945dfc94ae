-- The tests' own data: a user of hospital TH01 (password secret), a table of items with its
-- procedure, and the function mappings t_his (HIS client), t_sel (not a SERVICE) and sys_login
-- (other clients).
REPLACE INTO HIS_USER (LOGINID, USERID, USERNAME, ENCPWD, YXBZ, YYBH, AAB001, BAE001, OPERTYPE2)
VALUES ('t_user', 't_user', 'Tester', '64c28bced3b6524dca8c39a5399bc873', '1', 'TH01', 'TU01', '430100', '2');

DROP TABLE IF EXISTS T_ITEM;
CREATE TABLE T_ITEM (ITEMID VARCHAR(20) PRIMARY KEY, ITEMKIND VARCHAR(20), ITEMNAME VARCHAR(50), PRICE INT);
INSERT INTO T_ITEM VALUES ('A1', 'DRUG', 'Aspirin', 12), ('B1', 'EXAM', 'X-ray <chest>', 80);

-- @DELIMITER //
DROP PROCEDURE IF EXISTS T_PRICE //
CREATE PROCEDURE T_PRICE(IN ITEMID VARCHAR(20), OUT PO_FHZ VARCHAR(2), OUT PO_MSG VARCHAR(100), OUT PO_PRICE VARCHAR(20))
BEGIN
  SELECT MAX(PRICE) INTO PO_PRICE FROM T_ITEM WHERE T_ITEM.ITEMID = ITEMID;
  IF PO_PRICE IS NULL THEN
    SET PO_FHZ = '0', PO_MSG = CONCAT('no item ', ITEMID);
  ELSE
    SET PO_FHZ = '1', PO_MSG = '';
  END IF;
END //
-- @DELIMITER ;

DELETE FROM HIS_FMMAPPING WHERE FUNCNO IN ('t_his', 't_sel', 'sys_login');
INSERT INTO HIS_FMMAPPING (FUNCNO, FUNCID, STEPINDEX, ACTIONTYPE, ACTIONID, INPARAMS, OUTPARAMS, DATASETNAME, ISUSE, ISIN, ISOUT) VALUES
  ('t_his', 't_his', 0, 'SERVICE', 'hisFucntionService.execute', NULL, NULL, NULL, NULL, NULL, NULL),
  ('t_his', '1', 1, 'SERVICE', 'hisFucntionService.execute', NULL, NULL, NULL, NULL, NULL, NULL),
  ('t_his', 'sel', 1, 'SELECT', 'TEST.ITEM_Q', 'KIND|ITEMKIND', 'ITEMNAME|NAME', 'ITEMS', NULL, NULL, NULL),
  ('t_his', 'ins', 1, 'INSERT', 'TEST.ITEM_I', 'NAME|ITEMNAME', NULL, 'ITEMS', NULL, NULL, NULL),
  ('t_his', 'upd', 1, 'UPDATE', 'TEST.ITEM_U', NULL, NULL, 'ITEMS', NULL, NULL, NULL),
  ('t_his', 'del', 1, 'DELETE', 'TEST.ITEM_D', NULL, NULL, 'ITEMS', NULL, NULL, NULL),
  ('t_his', 'price', 1, 'PROCEDURE', 'T_PRICE', 'ID|ITEMID', 'PO_PRICE|PRICE', NULL, NULL, NULL, '1'),
  ('t_his', 'same', 2, 'SELECT', 'TEST.ITEM_BY_PRICE_Q', NULL, NULL, 'SAME', NULL, NULL, NULL),
  ('t_his', 'same', 1, 'PROCEDURE', 'T_PRICE', 'ID|ITEMID', NULL, NULL, '1', NULL, NULL),
  ('t_his', 'svcmap', 1, 'SERVICE', 'deploymentService.total', NULL, 'TOTAL|SUM', 'ITEMS', NULL, NULL, '1'),
  ('t_his', 'svclist', 1, 'SERVICE', 'deploymentService.rows', NULL, NULL, 'ROWS', NULL, NULL, '1'),
  ('t_his', 'svcin', 1, 'SERVICE', 'deploymentService.total', NULL, 'TOTAL|SUM', 'NONE', NULL, '1', '1'),
  ('t_sel', 't_sel', 0, 'SELECT', 'TEST.ITEM_Q', NULL, NULL, NULL, NULL, NULL, NULL),
  ('sys_login', 'sys_login', 0, 'SERVICE', 'hisFucntionService.execute', NULL, NULL, NULL, NULL, NULL, NULL),
  ('sys_login', 'login', 1, 'SERVICE', 'loginService.login', NULL, NULL, NULL, NULL, NULL, NULL);
